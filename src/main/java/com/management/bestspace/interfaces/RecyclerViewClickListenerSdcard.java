package com.management.bestspace.interfaces;

import android.view.View;

public interface RecyclerViewClickListenerSdcard {
    void recyclerViewListClickedSDcard(View v, int position);
}
