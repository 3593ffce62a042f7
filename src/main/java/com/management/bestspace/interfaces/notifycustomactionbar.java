package com.management.bestspace.interfaces;

public interface notifycustomactionbar {
    void RefreshSize();

    void refreshactionbar();

    void checkforselected_menu(int pos);
}
