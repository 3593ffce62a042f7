package com.management.bestspace.sm_objects;

/**
 * Plain holder for five storage categories: free, images, videos, audios and others. Each category
 * has a text value and a separate float percentage. Nothing here computes one from the other, so
 * callers must set both.
 */
public class StorageObj {
    private String free_storage;
    private String image_storage;
    private String videos_storage;
    private String audios_storage;
    private String others_storage;

    /**
     * Percentages are not checked against any range, and nothing requires the five to add up to
     * any total.
     */
    private float free_percentage;
    private float image_percentage;
    private float videos_percentage;
    private float audios_percentage;
    private float others_percentage;

    /**
     * Leaves every text field null and every percentage at 0.
     */
    public StorageObj() {
    }

    /**
     * Sets only the text values. Percentages stay 0 until their setters are called.
     */
    public StorageObj(String free_storage, String image_storage,
                      String videos_storage, String audios_storage,
                      String others_storage) {
        super();
        this.free_storage = free_storage;
        this.image_storage = image_storage;
        this.videos_storage = videos_storage;
        this.audios_storage = audios_storage;
        this.others_storage = others_storage;
    }

    /**
     * @return the audios_storage
     */
    public String getAudios_storage() {
        return audios_storage;
    }

    /**
     * @return the free_storage
     */
    public String getFree_storage() {
        return free_storage;
    }

    /**
     * @return the image_storage
     */
    public String getImage_storage() {
        return image_storage;
    }

    /**
     * @return the others_storage
     */
    public String getOthers_storage() {
        return others_storage;
    }

    /**
     * @return the videos_storage
     */
    public String getVideos_storage() {
        return videos_storage;
    }

    /**
     * @param audios_storage
     *            the audios_storage to set
     */
    public void setAudios_storage(String audios_storage) {
        this.audios_storage = audios_storage;
    }

    /**
     * @param free_storage
     *            the free_storage to set
     */
    public void setFree_storage(String free_storage) {
        this.free_storage = free_storage;
    }

    /**
     * @param image_storage
     *            the image_storage to set
     */
    public void setImage_storage(String image_storage) {
        this.image_storage = image_storage;
    }

    /**
     * @param others_storage
     *            the others_storage to set
     */
    public void setOthers_storage(String others_storage) {
        this.others_storage = others_storage;
    }

    /**
     * @param videos_storage
     *            the videos_storage to set
     */
    public void setVideos_storage(String videos_storage) {
        this.videos_storage = videos_storage;
    }

    /**
     * @return the free_percentage
     */
    public float getFree_percentage() {
        return free_percentage;
    }

    /**
     * @param free_percentage
     *            the free_percentage to set
     */
    public void setFree_percentage(float free_percentage) {
        this.free_percentage = free_percentage;
    }

    /**
     * @return the image_percentage
     */
    public float getImage_percentage() {
        return image_percentage;
    }

    /**
     * @param image_percentage
     *            the image_percentage to set
     */
    public void setImage_percentage(float image_percentage) {
        this.image_percentage = image_percentage;
    }

    /**
     * @return the videos_percentage
     */
    public float getVideos_percentage() {
        return videos_percentage;
    }

    /**
     * @param videos_percentage
     *            the videos_percentage to set
     */
    public void setVideos_percentage(float videos_percentage) {
        this.videos_percentage = videos_percentage;
    }

    /**
     * @return the audios_percentage
     */
    public float getAudios_percentage() {
        return audios_percentage;
    }

    /**
     * @param audios_percentage
     *            the audios_percentage to set
     */
    public void setAudios_percentage(float audios_percentage) {
        this.audios_percentage = audios_percentage;
    }

    /**
     * @return the others_percentage
     */
    public float getOthers_percentage() {
        return others_percentage;
    }

    /**
     * @param others_percentage
     *            the others_percentage to set
     */
    public void setOthers_percentage(float others_percentage) {
        this.others_percentage = others_percentage;
    }

}
