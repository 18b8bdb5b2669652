/*
 * Binds a list of BeaconData offers to rows showing image, title, description and an optional
 * price, each with a close button. Closing a row writes mInterestedSubscribed into either the
 * subscribed or the interested flag in DBHelper, chosen by mActivity, then removes that offer from
 * the list and redraws.
 */
package com.galroren.spencersproximity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norvinex.utils.BeaconData;
import com.norvinex.utils.SquareImageView;

import java.util.ArrayList;

public class FavouriteOrIgnoreListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<BeaconData> mOfferList;
	private LayoutInflater mInflater;
	/**
	 * Value written to the database for the offer whose row is closed.
	 */
	private String mInterestedSubscribed;
	/**
	 * Compared case-insensitively with the SubscriptionList class name to pick which flag gets
	 * written.
	 */
	private String mActivity;

	/**
	 * @param context
	 * @param offerList
	 * @param interestedSubscribed
	 * @param activity
	 */
	public FavouriteOrIgnoreListAdapter(Context context,
			ArrayList<BeaconData> offerList, String interestedSubscribed, String activity) {
		mContext = context;
		mOfferList = offerList;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInterestedSubscribed = interestedSubscribed;
		mActivity = activity;

	}

	private class ViewHolder {
		private SquareImageView mOfferImageView;
		private TextView mOfferTitleView;
		private TextView mOfferDescriptionView;
		private TextView mOfferPriceView;
		private ImageView mCloseButton;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A row is inflated only when no recycled view is given; its holder travels with it as the
		// view's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.subscribe_ignore_cell, parent, false);
			mHolder = new ViewHolder();
			convertView.setTag(mHolder);
		} else
			mHolder = (ViewHolder) convertView.getTag();

		// The views are looked up again on every bind, even when the holder comes from a recycled
		// row.
		mHolder.mOfferImageView = (SquareImageView) convertView
				.findViewById(R.id.iv_offer_img);
		Picasso.with(mContext).load(mOfferList.get(position).offerSimg)
				.placeholder(R.drawable.plz_lod_f).into(mHolder.mOfferImageView);

		mHolder.mOfferTitleView = (TextView) convertView
				.findViewById(R.id.tv_title);
		mHolder.mOfferTitleView.setText(mOfferList.get(position).campDes);

		mHolder.mOfferDescriptionView = (TextView) convertView
				.findViewById(R.id.tv_des);
		mHolder.mOfferDescriptionView.setText(mOfferList.get(position).campName);

		mHolder.mOfferPriceView = (TextView) convertView
				.findViewById(R.id.tv_price);
		// A null price hides the view; the else branch sets VISIBLE again because a recycled row
		// may still be hidden from an earlier bind.
		if(mOfferList.get(position).price == null){
			mHolder.mOfferPriceView.setVisibility(View.GONE);
		}else{
			mHolder.mOfferPriceView.setVisibility(View.VISIBLE);
			mHolder.mOfferPriceView.setText(mOfferList.get(position).price);
		}
		

		mHolder.mCloseButton = (ImageView) convertView
				.findViewById(R.id.close_btn);
		mHolder.mCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mActivity.equalsIgnoreCase(SubscriptionList.class.getName())){
					DBHelper mDbHelper = new DBHelper(mContext);
					mDbHelper.setIsSubscribed(mOfferList.get(position).cid,
							mInterestedSubscribed);
				}else{
					DBHelper mDbHelper = new DBHelper(mContext);
					mDbHelper.setIsInterested(mOfferList.get(position).cid,
							mInterestedSubscribed);
				}
				
				// This removes from the same list object passed to the constructor, so the
				// caller's list shrinks too; notifyDataSetChanged rebinds visible rows, giving
				// their listeners updated positions.
				mOfferList.remove(position);
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	@Override
	public int getCount() {
		return mOfferList.size();
	}

	@Override
	public Object getItem(int position) {
		return mOfferList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after a removal.
		return position;
	}
}
