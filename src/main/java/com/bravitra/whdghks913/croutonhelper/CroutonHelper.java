package com.bravitra.whdghks913.croutonhelper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * <pre>
 * Description : Crouton이 적혀 있는 텍스트, 화면이 사라지는 시간, 색상, 동작을 다양하게 사용
 *               가능하도록 Wrapper 기능을 해주는 Class
 *               Builder Pattern과 같이 쉽게 조작 가능하도록 함.
 * </pre>
 */
public class CroutonHelper {

	private View.OnClickListener clickListener;
	private Crouton mCrouton;
	/**
	 * viewID and mViewGroup are kept mutually exclusive. Each setter for one clears the other, so
	 * show() picks at most one target.
	 */
	private int viewID = 0;
	private Activity mActivity;
	private View mView = null;
	private ViewGroup mViewGroup = null;
	public final int MODE_DEFAULT = 0;
	public final int MODE_CUSTOM_VIEW = 1;
	
	private int MODE = MODE_DEFAULT;

	private Configuration.Builder ConfigurationBuilder;
	private Style.Builder CroutonStyle;

	private String croutonText = "";
	
	/*
	 * CroutonHelper Class의 Constructor로 CroutonHelper의 Instance를 생성한다.
	 * 
	 * @param mActivity 현재 Crouton이 사용될 화면의 Activity
	 */
	public CroutonHelper(Activity mActivity) {
		this.mActivity = mActivity;
		// Every style setter edits this one builder, starting from Style.INFO. show() builds a
		// fresh Style from it each time, so changes apply only to later show() calls.
		CroutonStyle = new Style.Builder(Style.INFO);
		ConfigurationBuilder = new Configuration.Builder();
	}

	/*
	 * Crouton 안의 글자를 설정할 수 있다. (직접 String 사용)
	 * 
	 * @param croutonText Crouton 안에 보여질 글자를 String 값으로 넣는다.
	 */
	public void setText(String croutonText){
		this.croutonText = croutonText;
	}

	/*
	 * Crouton 안의 글자를 설정할 수 있다. (Resource 사용)
	 * 
	 * @param resId Crouton 안에 보여질 글자를 Integer 값(Resource)으로 넣는다.
	 */
	public void setText(int resId){
		this.croutonText = mActivity.getString(resId);
	}

	/*
	 * Crouton이 얼마 동안 화면에 표시될 것인지 설정할 수 있다. 
	 * 
	 * @param duration Crouton이 얼마동안 표시될 것인지 시간을 ms단위로 넣어준다.
	 */	
	public void setDuration(String duration){
		// An empty or non-numeric string leaves the duration unchanged. "0" parses, but the int
		// overload then ignores it.
		if(!"".equals(duration)){
			try{
				int croutonDuration = Integer.parseInt(duration);
				setDuration(croutonDuration);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	/*
	 * Crouton이 얼마 동안 화면에 표시될 것인지 설정할 수 있다. 
	 * 
	 * @param duration Crouton이 얼마동안 표시될 것인지 시간을 ms단위로 넣어준다.
	 */
	public void setDuration(int duration){
		// Zero means unset here, as in most setters below. 0 and null are ignored, so a value
		// cannot be reset to 0 once set.
		if(duration != 0){
			ConfigurationBuilder.setDuration(duration);
		}
	}

	/*
	 * Crouton이 얼마 동안 화면에 표시될 것인지 설정할 수 있다. (Static Time ver)
	 * 
	 * @param croutonLong Crouton이 화면에 LONG 시간 표시하려면 TRUE / SHORT는 FALSE
	 */
	public void setDuration(boolean croutonLong){
		if(croutonLong){
			ConfigurationBuilder.setDuration(Configuration.DURATION_LONG);
		}else {
			ConfigurationBuilder.setDuration(Configuration.DURATION_SHORT);
		}
	}
	
	/*
	 * Crouton이 얼마 동안 화면에 표시될 것인지 설정할 수 있다. (Static Time ver)
	 * 
	 * @param croutonTime Crouton이 INFINITE 화면에 표시될 것이려면 TRUE / 아니면 FALSE (SHORT)
	 */
	public void setInfinity(boolean croutonTime){
		if(croutonTime){
			ConfigurationBuilder.setDuration(Configuration.DURATION_INFINITE);
		}
		else{
			// Turning infinity off sets SHORT and replaces any earlier custom or LONG duration.
			// The last duration call wins.
			ConfigurationBuilder.setDuration(Configuration.DURATION_SHORT);
		}
	}

	/*
	 * Crouton이 보여질 Viewgroup을 설정할 수 잇다.
	 * 
	 * @param viewGroup Crouton이 보여질 Activity 안의 ViewGroup을 기록한다.
	 */
	public void setViewGroup(ViewGroup viewGroup){
		if(viewGroup != null){
			mViewGroup = viewGroup;
			viewID = 0;
		}
	}

	/*
	 * Crouton이 보여질 View를 설정할 수 있다.
	 * 
	 * @param resID Crouton이 보여질 Activity 안의 View를 기록한다.
	 */
	public void setViewResId(int resID){
		if(resID != 0){
			viewID = resID;
			mViewGroup = null;
		}
	}

	/*
	 * Custom Crouto을 설정할 수 있다.
	 * 
	 * @param view 기존의 Custom View를 설정한다.
	 */
	public void setCustomView(View view){
		if(view != null){
			this.mView = view;
			setMode(MODE_CUSTOM_VIEW);
		}
	}

	/*
	 * Custom Crouton을 설정할 수 있다.
	 * 
	 * @param customViewId Custom View의 Layout Resource ID를 설정한다.
	 */
	public void setCustomView(int customViewId){
		if(customViewId != 0){
			// The layout is inflated without a parent, so the layout params of its root are not
			// applied.
			this.mView = mActivity.getLayoutInflater().inflate(customViewId, null);
			setMode(MODE_CUSTOM_VIEW);
		}
	}

	/*
	 * Crouton 화면의 기본 Style을 설정할 수 있다. Alert, Confirm, Info 중 택 1
	 * 색상만 설정할 수 있다. Crouton에서 기본 제공하는 Style만 사용할 것이라면
	 * 설정하지 않아도 된다.
	 * 
	 * @param style Alert, Confirm, Info에 따라 기본 Style을 지정한다.
	 */
	public void setStyle(Style style){
		if(style != null){
			// Styles are matched by identity against the three built-in constants, and any other
			// Style is ignored. Only the background colour changes.
			if(style == Style.ALERT){
				CroutonStyle.setBackgroundColorValue(0xFFFF4444);
			}else if(style == Style.CONFIRM){
				CroutonStyle.setBackgroundColorValue(0xFF99CC00);
			}else if(style == Style.INFO){
				CroutonStyle.setBackgroundColorValue(0xFF33B5E5);
			}
		}
	}

	/**
	 * Values other than the two mode constants leave the mode unchanged. Going back to
	 * MODE_DEFAULT keeps mView, which still decides where the click listener goes in show().
	 */
	public void setMode(int mode){
		if(mode == MODE_DEFAULT){
			MODE = MODE_DEFAULT;
		}else if(mode == MODE_CUSTOM_VIEW){
			MODE = MODE_CUSTOM_VIEW;
		}
	}

	/*
	 * 텍스트의 색상을 설정할 수 있다.
	 * 
	 * @param textColor 텍스트 컬러를 ARGB hex value로 설정.
	 */
	public void setTextColor(int textColor){
		if(textColor != 0){
			CroutonStyle.setTextColorValue(textColor);
		}
	}

	/*
	 * 텍스트의 색상을 설정할 수 있다.
	 * 
	 * @param textColor 텍스트 컬러를 String으로 입력.
	 */
	public void setTextColor(String textColor){
		try{
			if(!"".equals(textColor)){
				CroutonStyle.setTextColorValue(Color.parseColor(textColor));
			}
		}catch(IllegalArgumentException ex){
			ex.printStackTrace();
		}
	}


	/*
	 * 텍스트의 색 (Resource에 등록된 색일 경우)을 설정할 수 있다.
	 * 
	 * @param textColor 텍스트 컬러를 Resource 값으로 설정
	 */
	public void setTextColorResource(int textColor){
		if(textColor != 0){
			CroutonStyle.setTextColor(textColor);
		}
	}

	/*
	 * 텍스트의 글씨 크기를 설정할 수 있다.
	 * 
	 * @param textSize 텍스트의 글씨 크기를 설정
	 */
	public void setTextSize(int textSize){
		if(textSize != 0){
			CroutonStyle.setTextSize(textSize);
		}
	}

	/*
	 * Crouton 안의 Text Style을 변경할 수 있다.
	 * 
	 * @param textAppearanceResId Resource ID를 받아 기존에 정의된 Text Style을 변경 할 수 있다.
	 */
	public void setTextAppearance(int textAppearanceResId){
		if(textAppearanceResId != 0){
			CroutonStyle.setTextAppearance(textAppearanceResId);
		}
	}

	/*
	 * Crouton 화면에 배경색을 설정할 수 있다.
	 * 
	 * @param bgColorResId 배경 컬러를 ARGB 값으로 설정
	 */
	public void setBackgroundColor(int bgColorResId){
		if(bgColorResId != 0){
			CroutonStyle.setBackgroundColorValue(bgColorResId);
		}
	}

	public void setBackgroundColor(String bgColor){
		try{
			if(!"".equals(bgColor)){
				CroutonStyle.setBackgroundColorValue(Color.parseColor(bgColor));
			}
		}catch(IllegalArgumentException ex){
			ex.printStackTrace();
		}
	}

	public void setBackgroundColorResource(int bgColorResId){
		if(bgColorResId != 0){
			CroutonStyle.setBackgroundColor(bgColorResId);
		}
	}

	public void setBackgroundDrawable(int bgDrawableResId){
		if(bgDrawableResId != 0){
			CroutonStyle.setBackgroundDrawable(bgDrawableResId);
		}
	}

	public void setGravity(int gravity){
		if(gravity != 0){
			CroutonStyle.setGravity(gravity);
		}
	}

	public void setHeight(int height){
		if(height != 0){
			CroutonStyle.setHeight(height);
		}
	}

	public void setImageDrawable(Drawable imageDrawable){
		if(imageDrawable != null){
			CroutonStyle.setImageDrawable(imageDrawable);
		}
	}

	public void setImageResource(int imageResId){
		if(imageResId != 0){
			CroutonStyle.setImageResource(imageResId);
		}
	}

	public void setPaddingDimensionResId(int paddingResId){
		if(paddingResId != 0){
			CroutonStyle.setPaddingDimensionResId(paddingResId);
		}
	}

	public void setAutoTouchCencle(boolean cencle){
		if(cencle){
			View.OnClickListener listener = new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// mCrouton is read at click time, so this hides whatever crouton was shown
					// last.
					hide();
				}
			};
			setOnClickListener(listener);
		}else{
			// setOnClickListener ignores null, so clear the listener directly
			clickListener = null;
		}
	}

	public void cencle(boolean cencle){
		if(cencle){
			Crouton.cancelAllCroutons();
		}
		else{
			// mCrouton is only assigned in show(), so this needs a prior show().
			mCrouton.cancel();
		}
	}


	public void hide(){
		Crouton.hide(mCrouton);
	}

	public void clearCroutonsForActivity(){
		Crouton.clearCroutonsForActivity(mActivity);
	}

	public void setOnClickListener(View.OnClickListener listener){
		if(listener != null){
			clickListener = listener;
		}
	}

	/*
	 * 설정된 값으로 Crouton을 만들어 보여준다.
	 * 
	 * @return 보여줄 View가 없으면 false
	 */
	public boolean show(){
		// Both are rebuilt on every call, and mCrouton is replaced. hide() and cancel therefore
		// act on the most recently shown crouton.
		Style mStyle = CroutonStyle.build();
		Configuration croutonConfiguration = ConfigurationBuilder.build();
		if(MODE == MODE_DEFAULT){
			if(viewID == 0 && mViewGroup == null){
				mCrouton = Crouton.makeText(mActivity, croutonText, mStyle).setConfiguration(croutonConfiguration);
			}else if(viewID != 0){
				mCrouton = Crouton.makeText(mActivity, croutonText, mStyle, viewID).setConfiguration(croutonConfiguration);	
			}else if(mViewGroup != null){
				mCrouton = Crouton.makeText(mActivity, croutonText, mStyle, mViewGroup).setConfiguration(croutonConfiguration);
			}else {
				return false;
			}
		}else if(MODE == MODE_CUSTOM_VIEW){
			if(mView != null){
				if(mViewGroup != null){
					mCrouton = Crouton.make(mActivity, mView, mViewGroup).setConfiguration(croutonConfiguration);
				}else{
					mCrouton = Crouton.make(mActivity, mView, viewID, croutonConfiguration);
				}
			}else{
				return false;
			}
		}
		// The listener goes on the custom view if one was ever set. Otherwise it goes on the whole
		// target view group, and only if neither exists on the crouton itself.
		if(clickListener != null){
			if(mView != null){
				mView.setOnClickListener(clickListener);
			}else if(mViewGroup != null){
				mViewGroup.setOnClickListener(clickListener);
			}else{
				mCrouton.setOnClickListener(clickListener);
			}
		}
		
		mCrouton.show();
		return true;
	}
	
	private final String aboutHelper = "http://helper-notes.example, Version v1.0";
	
	public String getLisence(){
		return Crouton.getLicenseText();
	}
	
	public String aboutHelper(){
		return aboutHelper;
	}
	
	public Crouton getCrouton() {
		return mCrouton;
	}

	/**
	 * This returns the live builder, so edits made through it apply at the next show().
	 */
	public Style.Builder getCroutonStyle() {
		return CroutonStyle;
	}
}
