package com.management.bestspace.interfaces;

public interface Refreshpage {
    void refreshpage();
}
