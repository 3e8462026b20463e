/*
 * Supplies a page with no logic of its own: it inflates one fixed layout. The video activity's
 * pager uses it for its second and third pages.
 */
package com.seldevex.jymnq.pangrowth.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.seldevex.jymnq.R;

public class DrawStyleOtherFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.layout_item_draw_style_other, container, false);
    }
}
