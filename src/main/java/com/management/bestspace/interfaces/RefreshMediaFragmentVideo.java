package com.management.bestspace.interfaces;

public interface RefreshMediaFragmentVideo {
    void RefreshAdapter();

    void SetEmptyImageView();
}
