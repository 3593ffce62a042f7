package com.management.bestspace.interfaces;

public interface RefreshMediaFragment {
    void RefreshAdapter();

    void SetEmptyImageView();
}
