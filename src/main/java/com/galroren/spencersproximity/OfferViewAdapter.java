/*
 * Feeds a list of BeaconData offers to an AdapterView, one scan_activity_cell per item, showing an
 * image, two texts and an optional price. Tapping a cell opens DetailsOffersActivity with the
 * offer id. The list is held by reference, so its size and items are read anew on every call.
 */
package com.galroren.spencersproximity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norvinex.utils.BeaconData;
import com.norvinex.utils.SquareImageView;

import java.util.ArrayList;

public class OfferViewAdapter extends BaseAdapter
{
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<BeaconData> mOfferList;

	public OfferViewAdapter(Context context, ArrayList<BeaconData> offerList)
	{
		this.mContext = context;
		this.mOfferList = offerList;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private class ViewHolder
	{
		private SquareImageView mOfferImageView;
		private TextView mOfferTitleView, mOfferDescriptionView, mOfferPriceView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder mHolder;
		// A cell is inflated only when no recycled view is given; the ViewHolder rides in the
		// view's tag, and its view fields are refreshed by findViewById on each call.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.scan_activity_cell, parent, false);
			mHolder = new ViewHolder();

			convertView.setTag(mHolder);
		}
		else
			mHolder = (ViewHolder) convertView.getTag();

		mHolder.mOfferImageView = (SquareImageView) convertView.findViewById(R.id.iv_offer_img);
		// Picasso shows plz_lod_f until offerSimg loads; loading into the ImageView of a recycled
		// cell replaces that view's earlier request.
		Picasso.with(mContext).load(mOfferList.get(position).offerSimg).placeholder(R.drawable.plz_lod_f).into(mHolder.mOfferImageView);

		mHolder.mOfferTitleView = (TextView) convertView.findViewById(R.id.tv_title);
		mHolder.mOfferTitleView.setText(mOfferList.get(position).campDes);

		mHolder.mOfferDescriptionView = (TextView) convertView.findViewById(R.id.tv_des);
		mHolder.mOfferDescriptionView.setText(mOfferList.get(position).campName);

		mHolder.mOfferPriceView = (TextView) convertView.findViewById(R.id.tv_price);

		// Price is hidden when null and made visible again otherwise, since a recycled cell may
		// still be GONE from an earlier row.
		if (mOfferList.get(position).price == null)
		{
			mHolder.mOfferPriceView.setVisibility(View.GONE);
		}
		else
		{
			mHolder.mOfferPriceView.setVisibility(View.VISIBLE);
			mHolder.mOfferPriceView.setText(mOfferList.get(position).price);
		}

		convertView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				Intent offerDetailIntent = new Intent(mContext, DetailsOffersActivity.class);
				// position is captured as final, so a click sends the id of the row this cell was
				// last bound to.
				offerDetailIntent.putExtra("cid", mOfferList.get(position).id);
				mContext.startActivity(offerDetailIntent);
			}

		});

		return convertView;
	}

	@Override
	public int getCount()
	{
		return mOfferList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mOfferList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row position doubles as the item id.
		return position;
	}

}
