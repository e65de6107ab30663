package com.melnoto.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.melnoto.R;
import com.melnoto.model.ImageInfo;
import com.melnoto.network.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class ProductTourFragment extends Fragment{
	/**
	 * Shared by every instance: each newInstance call replaces it, so all pages read the list
	 * passed most recently, not the one given with their own arguments. A page the system
	 * recreates in a new process finds it empty and shows its bundled guide image.
	 */
	static List<ImageInfo> tourItems = new ArrayList<ImageInfo>();
	/**
	 * Entries 0 to 2 of the tour list, each with a non-null img_path, give pages 0 to 2 their
	 * image; a page without its entry shows the bundled guide image.
	 */
	public static ProductTourFragment newInstance(int layoutResId, int position ,List<ImageInfo> tour) {
		ProductTourFragment fragment = new ProductTourFragment();
		Bundle bundle = new Bundle();
        bundle.putInt("layoutid", layoutResId);
        bundle.putInt("pos", position);
        fragment.setArguments(bundle);
        tourItems = tour;
		return fragment;
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 
		// The layout must contain the ImageView id used for this page (welcome_01, welcome_02 or
		// welcome_03).
		ViewGroup root = (ViewGroup) inflater.inflate(
                getArguments().getInt("layoutid", -1), container, false);
		int pos = getArguments().getInt("pos");
		// Only positions 0, 1 and 2 are filled. Any other position returns the inflated layout
		// unchanged.
		if(pos == 0){//0번째 페이지를 셋팅한다.
			ImageView iv =(ImageView)root.findViewById(R.id.welcome_01);
			String path = tourItems.size() > 0 ? tourItems.get(0).img_path : "";
			// An empty path skips the network request and shows the bundled guide image.
			if(!path.equals("")){
				// The bundled image is both the placeholder and the error image, so a failed load
				// still shows it.
				com.android.volley.toolbox.ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv, R.drawable.lj_guide1, R.drawable.lj_guide1); 
		        RequestManager.getInstance().getImageLoader().get(path, listener); 
			}else{
				iv.setImageResource(R.drawable.lj_guide1);
			}
		}else if(pos == 1){//1번째 페이지를 셋팅한다.
			ImageView iv =(ImageView)root.findViewById(R.id.welcome_02);
			String path = tourItems.size() > 1 ? tourItems.get(1).img_path : "";
			if(!path.equals("")){
				com.android.volley.toolbox.ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv, R.drawable.lj_guide2, R.drawable.lj_guide2); 
		        RequestManager.getInstance().getImageLoader().get(path, listener); 
			}else{
				iv.setImageResource(R.drawable.lj_guide2);
			}
		}else if(pos == 2){//2번째 페이지를 셋팅한다.
			ImageView iv =(ImageView)root.findViewById(R.id.welcome_03);
			String path = tourItems.size() > 2 ? tourItems.get(2).img_path : "";
			if(!path.equals("")){
				com.android.volley.toolbox.ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv, R.drawable.lj_guide3, R.drawable.lj_guide3); 
		        RequestManager.getInstance().getImageLoader().get(path, listener); 
			}else{
				iv.setImageResource(R.drawable.lj_guide3);
			}
			
		  
		} 
		return root;
	}

	

}
