/*
 * Compound view showing an image and a caption inside a container whose background is a
 * GradientDrawable. The two-argument constructor inflates the layout, finds the three child views,
 * then applies the XML attributes text, src and shapeColor. setText and setBgShape change the
 * caption and the shape fill at run time.
 */
package com.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbetro.R;

public class CircleImageView extends LinearLayout {

	private static final String TAG = "CircleImageView";

	private LinearLayout circleLin;

	private ImageView circleIv;

	private TextView circleTv;

	private Context context;

	public CircleImageView(Context context) {
		this(context, null);
		this.context = context;
	}


	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		View rootView = LayoutInflater.from(context).inflate(R.layout.index_circle, this, true);
		initView(rootView);
		setAttrs(attrs);
	}

	private void initView(View rootView){

		circleLin=(LinearLayout)rootView.findViewById(R.id.circle_lin);

		circleIv=(ImageView)rootView.findViewById(R.id.circle_img);

		circleTv=(TextView)rootView.findViewById(R.id.circle_tv);

	}

	private void setAttrs(AttributeSet attrs){
		 // The TypedArray is recycled at the end, so it must not be used after this method
		 // returns.
		 TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);

		CharSequence text = array.getText(R.styleable.CircleImageView_android_text);
		if (text != null) {
			circleTv.setText(text);
		}

		Drawable icon = array.getDrawable(R.styleable.CircleImageView_android_src);
		if (icon != null) {
			circleIv.setImageDrawable(icon);
		}

		GradientDrawable bgShape = (GradientDrawable)circleLin.getBackground();

		// Read as a string and passed to Color.parseColor, e.g. "#FF0000" fills the shape red; an
		// unrecognised string throws IllegalArgumentException.
		String color =  array.getString(R.styleable.CircleImageView_shapeColor);

		if(null != color && null != bgShape){
			Log.i(TAG, "null != bgShape,  color is" + color);
			bgShape.setColor(Color.parseColor(color));
		}

		array.recycle();
	}

	public void setText(String text){
		circleTv.setText(text);
	}

	/**
	 * Null color or a container without a background leaves the shape unchanged.
	 */
	public void setBgShape(String color) {
		GradientDrawable bgShape = (GradientDrawable)circleLin.getBackground();
		if(null != color && null != bgShape){
			Log.i(TAG, "null != bgShape,  color is" + color);
			bgShape.setColor(Color.parseColor(color));
		}
	}

}
