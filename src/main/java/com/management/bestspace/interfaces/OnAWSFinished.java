package com.management.bestspace.interfaces;

import com.management.bestspace.sm_objects.MediaFile;

import java.util.ArrayList;

public interface OnAWSFinished {
    void uploadFinished(ArrayList<MediaFile> files, int type);

    void downloadFinished(ArrayList<MediaFile> files, int type);

    void deleteFinish(boolean status);
}
