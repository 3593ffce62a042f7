package com.management.bestspace.interfaces;

public interface RefreshMediaFragmentAudio {
    void RefreshAdapter();

    void SetEmptyImageView();
}
