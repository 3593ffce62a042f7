package com.management.bestspace.interfaces;

public interface OnFragmentListner {
    void SendGoogleApiClientData(String phoneOrEmail);
}
