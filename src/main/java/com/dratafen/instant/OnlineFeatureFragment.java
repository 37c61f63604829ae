/*
 * Shows one online feature page. getInstance puts a text resource id and an image resource id into
 * the arguments bundle, and onCreateView inflates the layout. onViewCreated then reads both ids
 * back and sets them on the title and image views. Create it through getInstance, because
 * onViewCreated reads getArguments without a null check.
 */
package com.dratafen.instant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class OnlineFeatureFragment extends Fragment {
    private static String TEXT_RESOURCE_ARG = "text_resource_arg";
    private static String IMAGE_RESOURCE_ARG = "image_resource_arg";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_online_feature, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bundle.getInt returns 0 for a missing key, so both ids have to be stored as real
        // resource ids for setText and setImageResource.
        int textResourceId = getArguments().getInt(TEXT_RESOURCE_ARG);
        int imageResourceId = getArguments().getInt(IMAGE_RESOURCE_ARG);

        TextView textView = view.findViewById(R.id.title);
        ImageView imageView = view.findViewById(R.id.image);

        textView.setText(textResourceId);
        imageView.setImageResource(imageResourceId);
    }

    public static OnlineFeatureFragment getInstance(int textResourceId, int imageResourceId) {
        Bundle bundle = new Bundle();
        bundle.putInt(TEXT_RESOURCE_ARG, textResourceId);
        bundle.putInt(IMAGE_RESOURCE_ARG, imageResourceId);

        // The ids travel in the arguments bundle, which the fragment framework keeps when it
        // re-creates the fragment.
        OnlineFeatureFragment fragment = new OnlineFeatureFragment();
        fragment.setArguments(bundle);

        return fragment;
    }
}
