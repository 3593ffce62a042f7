/*
 * Runs one action on a list of media files, chosen by a mode given to the constructor: copy or
 * move to the cloud, or delete from the device. For cloud modes, uploadFiles checks sign-in, any
 * running upload and the network. It then leaves out names the local database already holds and
 * compares the combined size against a limit. Last, it posts a progress notification and starts an
 * UploadFiles task. For deletion, a confirmation dialog removes each file, updates the shared
 * fragment lists and adapters, reports through OnAWSFinished and rescans storage in the
 * background. The file list, mode, total size and notification objects are static, so a newer
 * instance overwrites them for every reader.
 */
package com.management.bestspace.sm_objects;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.management.bestspace.CloudSignupSMActivity;
import com.management.bestspace.MediaFileManagerActivity;
import com.management.bestspace.R;
import com.management.bestspace.amazon.Constants;
import com.management.bestspace.amazon.services.UploadFiles;
import com.management.bestspace.database.DatabaseFunctionsSM;
import com.management.bestspace.interfaces.OnAWSFinished;
import com.management.bestspace.receivers.AlarmReceiver;
import com.management.bestspace.sm_fragments.AudiosFragment;
import com.management.bestspace.sm_fragments.ImagesFragment;
import com.management.bestspace.sm_fragments.VideosFragment;
import com.management.bestspace.utilities.Logcat;
import com.management.bestspace.utilities.Utility;

import java.io.File;
import java.util.ArrayList;

/**
 * The constructor does all the work itself, so building an instance is enough to start an upload
 * or raise the delete prompt.
 */
public class Uploadobj extends Dialog {
	private static final String tag = "Uploadobj";
	private OnAWSFinished mOnAWSFinished;
	/**
	 * Static, so each new instance replaces the list that the delete handler and the upload task
	 * read.
	 */
	public static ArrayList<MediaFile> mediaFiles;
	public Context activity;
	/**
	 * Bytes already recorded in the database plus the not-yet-saved files, as set by the last
	 * uploadFiles call.
	 */
	public static long totalSize;
	/**
	 * Ceiling that totalSize is checked against before an upload may start.
	 */
	private long limit_upload;

	public static final int NOTIFICATION_ID = 1013;
	/**
	 * Created in setNotification; it stays null until the first upload gets past every check.
	 */
	public static NotificationCompat.Builder mBuilder;
	public static NotificationManager mNotifyManager;
	PendingIntent contentIntent;
	/**
	 * Holds the mode of the most recent upload attempt, written at the start of uploadFiles.
	 */
	public static int mMode = 0;

	/**
	 * Any mode other than the three handled here does nothing. Both cloud modes check for a
	 * connection here, and uploadFiles checks again.
	 */
	public Uploadobj(OnAWSFinished mOnAWSFinished, Context context, ArrayList<MediaFile> mediaFiles, final int mMode) {
		super(context);
		this.mOnAWSFinished = mOnAWSFinished;
		this.activity = context;
		// Stored before any branch, so even an offline attempt replaces the shared list.
		Uploadobj.mediaFiles = mediaFiles;
		if (mMode == Global.COPY_TO_CLOUD) {
			if (Utility.isOnline(context)) {
				uploadFiles(mMode);
			} else {
				Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
			}
		} else if (mMode == Global.MOVE_TO_CLOUD) {
			Logcat.e(tag, "onClick() : linearMoveToCloud");
			if (Utility.isOnline(context)) {
				uploadFiles(Global.MOVE_TO_CLOUD);
			} else {
				Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
			}
		} else if (mMode == Global.DELETE_FROM_STORAGE) {
			// Deletion waits for the user's choice; nothing is removed until OK is pressed.
			OpenConfirmationDialog();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds the OK/Cancel prompt for deletion; Cancel only dismisses it and changes nothing.
	 */
	private void OpenConfirmationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.delete_confirmation_message);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Becomes true as soon as one file is removed, so a partly successful batch still
				// counts as a success below.
				boolean isRecordDeleted = false;
				for (int index = 0; index < mediaFiles.size(); index++) {
					// The path is removed from the media scanner and the in-memory list only after
					// the file itself is gone. A failed delete leaves that entry in place and only
					// logs it.
					if (Utility.deleteFile(mediaFiles.get(index).getPath())) {
						isRecordDeleted = true;
						// media type: 0 = image, 1 = video, 2 = audio
						if (mediaFiles.get(index).getMediaType() == Global.IMAGE) {
							try {
								Utility.removeImagesFromMediaScanner(activity, mediaFiles.get(index).getPath());
							} catch (Exception e) {
							}
							ImagesFragment.arrayIamges.remove(mediaFiles.get(index));
						} else if (mediaFiles.get(index).getMediaType() == Global.VIDEO) {
							try {
								Utility.removeVideoFromMediaScanner(activity, mediaFiles.get(index).getPath());
							} catch (Exception e) {
							}
							VideosFragment.arrayVideos.remove(mediaFiles.get(index));
						} else if (mediaFiles.get(index).getMediaType() == Global.AUDIO) {
							try {
								// With a null or empty path, the audio entry skips the scanner
								// call but is still removed from the audio list.
								if (mediaFiles.get(index).getPath() == null || mediaFiles.get(index).getPath().equals("")) {

								} else {
									Utility.removeAudioFromMediaScanner(activity, mediaFiles.get(index).getPath());
								}
							} catch (Exception e) {
							}
							AudiosFragment.arrayAudios.remove(mediaFiles.get(index));
						}
					} else {
						Logcat.e(tag, R.string.could_not_delete_file + mediaFiles.get(index).getPath());
					}
				}
				// On success the pending upload selection is replaced with an empty list and the
				// size label is reset to the blank text, so the UI no longer points at deleted
				// files.
				if (isRecordDeleted == true) {
					Utility.GalleryRefresh(activity);
					if (ImagesFragment.filesAdapter != null) {
						ImagesFragment.filesAdapter.notifyDataSetChanged();
					}
					if (VideosFragment.filesAdapter != null) {
						VideosFragment.filesAdapter.notifyDataSetChanged();
					}
					if (AudiosFragment.filesAdapter != null) {
						AudiosFragment.filesAdapter.notifyDataSetChanged();
					}
					MediaFileManagerActivity.mediaFilesToUpload = new ArrayList<>();
					MediaFileManagerActivity.updateTextSize(
							getContext(),
							0,
							activity.getResources()
									.getString(R.string.blank_size)
					);
					Toast.makeText(activity, R.string.file_deleted, Toast.LENGTH_LONG).show();
					Global.IS_DELETED_LOCAL = true;
					if (mOnAWSFinished != null) {
						mOnAWSFinished.deleteFinish(Global.IS_DELETED_LOCAL);
					}
				} else {
					Toast.makeText(activity, R.string.could_not_delete_file,
							Toast.LENGTH_LONG).show();
					// The listener gets the current shared flag, which this branch does not set;
					// it may hold true from an earlier delete.
					if (mOnAWSFinished != null) {
						mOnAWSFinished.deleteFinish(Global.IS_DELETED_LOCAL);
					}
				}
				// Runs after either outcome, so the cached file lists are always rebuilt from
				// disk.
				new ScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		builder.setNegativeButton(activity.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Each failed check ends with a toast or dialog and no upload. The order is saved cloud
	 * folder, running upload, being online, network check, new files, then size limit.
	 */
	public void uploadFiles(final int mMode) {
		Uploadobj.mMode = mMode;
		// A missing saved folder preference is taken to mean the user never signed in, so the
		// sign-in prompt is shown instead.
		if (PreferenceData.getStringPref("amazon_folder", activity) == null) {
			alertForSignIn(activity.getString(R.string.signin_alert));
		} else {
			// UploadFiles exposes a static running flag, and only one upload may run at a time.
			if (UploadFiles.isRunning) {
				Toast.makeText(activity, activity.getString(R.string.upload_is_already_running), Toast.LENGTH_LONG).show();
			} else {
				if (Utility.isOnline(activity)) {
					if (Utility.checkNetworkConnectivity(activity,
							activity.getString(R.string.upload_files))) {
						// Opens the database before the name lookups and the total-size query
						// below.
						DatabaseFunctionsSM.openDB(activity);
						boolean isFileExist = false;
						ArrayList<MediaFile> newMediaFilesToUpload = new ArrayList<MediaFile>();
						if (mediaFiles != null && mediaFiles.size() > 0) {
							for (int index = 0; index < mediaFiles.size(); index++) {
								// Files are matched by name only, so a different file whose name
								// is already stored is treated as uploaded.
								if (DatabaseFunctionsSM.isFileAlreadySaved(
										mediaFiles.get(index).getName()
								)) {

								} else {
									newMediaFilesToUpload
											.add(mediaFiles.get(index));
									isFileExist = true;
								}
							}
							// The filtered list feeds only the size total below; the task itself
							// receives the full mediaFiles list.
							if (isFileExist == true) {
								ArrayList<MediaFile> getData = new ArrayList<>();
								long getTotalSize = 0;
								getData = DatabaseFunctionsSM.getAllMedia();
								if (getData != null && getData.size() > 0) {
									getTotalSize = MediaFile.getTotalFileSizeLong(getData);
								}
								// Example: stored media of 3,000,000,000 plus new files of
								// 1,000,000,000 gives 4,000,000,000, well under 2,000,000,000,000,
								// so the upload goes ahead.
								totalSize = MediaFile.getTotalFileSize(newMediaFilesToUpload) + getTotalSize;
								if (Utility.isUserPremium(activity)) {
									limit_upload = 2000000000000L;
								} else {
									limit_upload = 2000000000000L;
								}
								Logcat.e(tag, "Total Upload File Total : " + mediaFiles.size() + "Upload : "
										+ (getData != null ? getData.size() : 0));
								if (totalSize <= limit_upload) {
									Toast.makeText(activity, activity.getString(R.string.uploading_files), Toast.LENGTH_LONG).show();
									// The notification starts at 0 of 100. Builder and manager are
									// kept static under NOTIFICATION_ID and made before the task
									// starts, since UploadFiles updates them.
									setNotification();
									// Background index 0 and the shared notification ID are passed
									// so the task can update the notification posted just above.
									new UploadFiles(mOnAWSFinished, activity,
											Constants.getAmazonFolder(activity),
											mediaFiles,
											mMode, 0, NOTIFICATION_ID).execute();
									Toast.makeText(activity, R.string.upload_is_running_check_notification, Toast.LENGTH_LONG).show();
								} else {
									// Over the limit, a premium user sees a toast if active, or
									// the lookup failure alert if not. Any other user is offered
									// an upgrade.
									if (Utility
											.isUserPremium(activity)) {
										if (Utility.isActiveUser) {
											Toast.makeText(
													activity,
													activity.getString(R.string.total_size_limit_crossed),
													Toast.LENGTH_LONG)
													.show();
										} else {
											Utility.alert(
													activity,
													"",
													activity.getString(R.string.lookup_fail_msg_new)
											);
										}
									} else {
										showPremiumDialog();
									}
								}
							} else {
								Toast.makeText(
										activity,
										activity.getString(R.string.files_already_uploaded),
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(
									activity,
									activity.getString(R.string.no_files_to_upload),
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(activity,
							activity.getResources().getString(
									R.string.no_internet_connection),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * A negative button with a null listener just closes the dialog. Upgrade goes through the
	 * activity's static hook only when it is set. Any exception while building or showing the
	 * dialog is swallowed.
	 */
	@SuppressWarnings("deprecation")
	private void showPremiumDialog() {
		try {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
			builder1.setMessage(activity.getString(R.string.total_size_limit_crossed)
					+ "\n"
					+ activity.getString(R.string.upgrade_account)
			);
			builder1.setNegativeButton(activity.getString(R.string.cancel), null);
			builder1.setPositiveButton(activity.getString(R.string.upgrade), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					if (MediaFileManagerActivity.sUpgradeToPremium != null) {
						MediaFileManagerActivity.sUpgradeToPremium.clickOnUpgradeToPremium();
					}
				}
			});
			builder1.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Both buttons open the signup screen on tab "0". If the sign_out preference is true it adds
	 * disableSignup, and otherwise it adds cloud.
	 */
	void alertForSignIn(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setNeutralButton(activity.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (PreferenceData.getBooleanPref("sign_out", activity)) {
							Intent intent = new Intent(activity,
									CloudSignupSMActivity.class);
							intent.putExtra("tab_type",
									String.valueOf(0));
							intent.putExtra("disableSignup", true);
							activity.startActivity(intent);
						} else {
							Intent intent = new Intent(activity,
									CloudSignupSMActivity.class);
							intent.putExtra("tab_type",
									String.valueOf(0));
							intent.putExtra("cloud", true);
							activity.startActivity(intent);
						}
					}
				});
		Logcat.d(tag, "Showing alert dialog: " + msg);
		AlertDialog customAlertDialog = builder.create();
		customAlertDialog.show();
	}

	/**
	 * Both branches post the same determinate notification at 0 of 100. On Android O and above, a
	 * channel whose ID is the text of NOTIFICATION_ID is created first and set on the builder,
	 * because notifications there need a channel.
	 */
	public void setNotification() {
		Logcat.e(tag, "sendNotification :" + Build.VERSION.SDK_INT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Logcat.e(tag, "sendNotification    O");
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(
					String.valueOf(NOTIFICATION_ID), "YOUR_CHANNEL_NAME",
					importance);
			channel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
			mNotifyManager = (NotificationManager) activity
					.getSystemService(Context.NOTIFICATION_SERVICE);
			channel.setShowBadge(true);
			channel.enableLights(true);
			channel.setLightColor(Color.GREEN);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			mNotifyManager.createNotificationChannel(channel);
			mBuilder = new NotificationCompat.Builder(activity);
			Intent notificationIntent = new Intent(activity, AlarmReceiver.class);
			notificationIntent.putExtra("DATA_TYPE", 1);
			// Tapping it broadcasts to AlarmReceiver with DATA_TYPE 1. With request code 0 and
			// FLAG_UPDATE_CURRENT, a matching pending intent has its extras replaced rather than a
			// new one being made.
			contentIntent = PendingIntent.getBroadcast(activity, 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentTitle(activity.getString(R.string.backup))
					.setContentText(
							activity.getString(R.string.backup_in_progress))
					.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.iclancher72)
					.setChannelId(String.valueOf(NOTIFICATION_ID));
			mBuilder.setProgress(100, 0, false);
			mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
		} else {
			// Before O there are no channels, so the builder is set up without a channel ID.
			Logcat.e(tag, "sendNotification    else");
			Intent notificationIntent = new Intent(activity, AlarmReceiver.class);
			notificationIntent.putExtra("DATA_TYPE", 1);
			contentIntent = PendingIntent.getBroadcast(activity, 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			mNotifyManager = (NotificationManager) activity
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mBuilder = new NotificationCompat.Builder(activity);
			mBuilder.setContentTitle(activity.getString(R.string.backup))
					.setContentText(
							activity.getString(R.string.backup_in_progress))
					.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.iclancher72);
			mBuilder.setProgress(100, 0, false);
			mNotifyManager.notify(NOTIFICATION_ID, mBuilder.build());
		}
	}

	/**
	 * Rebuilds the cached file lists for internal storage and the SD card off the main thread
	 * after a delete.
	 */
	private class ScanTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Each list is cleared just before its scan so old entries do not survive alongside
			// new ones.
			Utility.fileItems.clear();
			Utility.scanForFilesAndDirectories(Environment.getExternalStorageDirectory(), activity);
			File sdCardRoot;
			Utility.fileItemsSdcard.clear();
			String sdCardPath = "";
			try {
				// If SECONDARY_STORAGE is not set, getenv returns null, the File constructor
				// throws NullPointerException, and the fallback below is used.
				sdCardRoot = new File(System.getenv("SECONDARY_STORAGE"));
			} catch (Exception e) {
				e.printStackTrace();
				// fall back to the last external storage directory found
				try {
					// The loop keeps only the last directory returned. With two paths, the second
					// becomes the SD card root.
					String paths[] = Utility.getExternalStorageDirectories(activity);
					for (int i = 0; i < paths.length; i++) {
						Logcat.e(tag, "All SD PAth PAth : " + paths[i]);
						sdCardPath = paths[i];
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// If no directory was found, the path stays empty and the scan below gets a File
				// for the empty path.
				sdCardRoot = new File(sdCardPath);
				Logcat.e(tag, "SD card Path : " + System.getenv(sdCardPath)
						+ "  yourFile : " + sdCardRoot.getAbsolutePath());
			}
			Utility.scanForFilesAndDirectoriesSdcard(sdCardRoot, activity);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}
}
