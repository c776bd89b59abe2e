/*
 * Shows a store's product pictures: a large image with its name and description, a horizontal
 * strip of thumbnails below it, and a header with the store's name, a menu of store actions and a
 * link to the store's website. onCreate reads the SimpleStore and a starting picture index from
 * the intent and sizes the views from the screen width. It wires the strip so that tapping a
 * thumbnail loads that picture through the shared Volley ImageLoader, fades it in and marks it
 * selected in the adapter. It ends by simulating a tap on the starting index, so the first picture
 * is shown through the same listener.
 */
package com.meldaro.mobile.zanlife.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldaro.merchant.startup.JsonMapper;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.adapter.ProductPicAdapter;
import com.meldaro.mobile.zanlife.helper.DisplayUtils;
import com.meldaro.mobile.zanlife.helper.ImageLoaderProvider;
import com.meldaro.mobile.zanlife.helper.ImageUrlBuilder;
import com.meldaro.mobile.zanlife.view.HorizontalListView;
import com.meldaro.mobile.zanlife.vo.ProductPic;
import com.meldaro.mobile.zanlife.vo.SimpleStore;

public class ProductPicActivity extends BaseActivity {
	private TextView storeNameView;
	private ImageView moreImageView;
	private ImageView forwardImageView;
	private View coverView;
	private View moreFloatView;
	
	private int picIndex;
	private int screenWidth;
	private int themeColor;

	SimpleStore store;
	NetworkImageView picImageView;
	TextView detailTextView;
	private HorizontalListView gallery;
	
	ImageLoader imageLoader;
	
	Animation fadeAnimation;
	
	/**
	 * Closes the floating menu and its cover together; the cover tap calls it, and so does config
	 * after it opens the settings screen.
	 */
	final void hideMoreMenu() {
		moreFloatView.setVisibility(View.GONE);
		coverView.setVisibility(View.GONE);
	}
	
	public void recommend(View v) {
		String text = getString(R.string.share_content_store, store.name);
		shareText(text);
	}

	public void config(View v) {
		Intent it = new Intent(this, StoreConfigActivity.class);
		it.putExtra("storeId", store.storeId);
		startActivity(it);
		hideMoreMenu();
	}
	
	/**
	 * When no app can open the URL, the ActivityNotFoundException lands in the catch and shows
	 * url_cannot_open. A null store or an empty webSite shows no_url_found instead.
	 */
	public void fowardWebSite(View v) {
		if(store!=null && !TextUtils.isEmpty(store.webSite)){
			try {
				Uri uri = Uri.parse(store.webSite);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			} catch (Exception e) {
				Toast.makeText(this, R.string.url_cannot_open, Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, R.string.no_url_found, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The cover sits behind the menu; tapping it calls hideMoreMenu to close both.
	 */
	public void more(View v) {
		coverView.setVisibility(View.VISIBLE);	
		moreFloatView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_pic);
		
		imageLoader = ImageLoaderProvider.getInstance(this).getImageLoader();
		// One animation instance, alpha 0 to 1 over 300 ms with acceleration, is shared by the
		// picture and the text.
		fadeAnimation = new AlphaAnimation(0, 1);
		fadeAnimation.setInterpolator(new AccelerateInterpolator());
		fadeAnimation.setDuration(300);
		
		storeNameView = (TextView) findViewById(R.id.storeNameTextView);
		forwardImageView = (ImageView) findViewById(R.id.forwardImgView);
		moreImageView = (ImageView) findViewById(R.id.moreImgView);
		coverView = findViewById(R.id.coverView);
		moreFloatView = findViewById(R.id.moreFloatView);
		picImageView = (NetworkImageView) findViewById(R.id.picImgView);
		gallery = (HorizontalListView) findViewById(R.id.productGallery);
		detailTextView = (TextView) findViewById(R.id.detailTextView);
		
		screenWidth = DisplayUtils.getScreenWidth(this);
		// The picture is kept at a 3:2 width-to-height shape against the screen width less 40dp.
		// For example, a 1080px screen at density 3 gives (1080 - 120) * 2 / 3 = 640px.
		picImageView.getLayoutParams().height = (screenWidth - JsonMapper.dpToPx(this, 40.0F))*2 / 3;
		
		coverView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public final void onClick(View v) {
				hideMoreMenu();
			}
		});
		
		Intent it = this.getIntent();
		// The store extra is required: its storeId and themeColor are read right after this line,
		// and a null store would throw there.
		store = (SimpleStore) it.getSerializableExtra("store");
		picIndex = it.getIntExtra("picIndex", 0);
		
		themeColor = DisplayUtils.getThemeColor(this, store.storeId, store.themeColor);
		storeNameView.setTextColor(themeColor);
		storeNameView.setText(store.name);
		forwardImageView.setBackgroundColor(themeColor);
		moreImageView.setBackgroundColor(themeColor);
		
		if(store.productPicList!=null){
			int pSize = store.productPicList.size();
			if(pSize>0){
				// Up to five thumbnails share the screen width, and each gets screenWidth /
				// columns - 10, e.g. 1080 / 5 - 10 = 206px. The width is 70px when the screen
				// width is unknown.
				final int colCount = pSize>=5 ? 5 : pSize;
				int pWidth = 70;
				if(screenWidth>0){
					pWidth = screenWidth/colCount-10;
				}
				final ProductPicAdapter adapter = new ProductPicAdapter(this, pWidth,themeColor, store.productPicList);
				gallery.setAdapter(adapter);
				ViewGroup.LayoutParams lp = gallery.getLayoutParams();
				// The 70px floor only affects the strip height, which is the thumbnail width plus
				// 10. The adapter keeps the unclamped width: on a 300px screen with five pictures
				// it gets 50px while the strip is 80px high.
				if(pWidth<70){
					pWidth = 70;
				}
				lp.height = pWidth + 10;
				gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// An index past the end of the list skips the picture update but still
						// moves the adapter's selection.
						if(store!=null && store.productPicList!=null && store.productPicList.size()>position){
							ProductPic pp = store.productPicList.get(position);
							picImageView.setImageUrl(ImageUrlBuilder.getInstance(ProductPicActivity.this).getImageUrl(pp.filename), imageLoader);
							StringBuffer sb = new StringBuffer();
							if(!TextUtils.isEmpty(pp.name)){
								sb.append(pp.name).append("\n");
							}
							detailTextView.setText(sb.append(pp.description).toString());
							
							picImageView.startAnimation(fadeAnimation);
							detailTextView.startAnimation(fadeAnimation);
						}
						adapter.setSelectedPosition(position);
						adapter.notifyDataSetChanged();
					}
				});
				
				// The index is passed as both position and id, and it drives the listener above to
				// show the starting picture.
				gallery.performItemClick(gallery, picIndex, picIndex);
			}
		}
	}

}
