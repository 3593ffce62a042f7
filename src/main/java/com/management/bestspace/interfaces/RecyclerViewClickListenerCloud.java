package com.management.bestspace.interfaces;

import android.view.View;

public interface RecyclerViewClickListenerCloud {
    void recyclerViewListClickedCloud(View v, int position);
}
