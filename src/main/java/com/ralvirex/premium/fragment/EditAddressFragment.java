/*
 * Shows the selected address as two text lines and, on request, animates open an edit region where
 * the user types a house number or business name (and, for some countries, a street name), then
 * animates it closed again. The `state` field moves COLLAPSED → EXPANDING → EXPANDED → COLLAPSING
 * → COLLAPSED. `expandEditView` acts only from COLLAPSED and `collapseEditView` only from
 * EXPANDED, so calls made while an animation runs are ignored. `setSelectedAddress` stores the
 * address and redraws it once the view exists, and `getSelectedAddress` folds the typed text back
 * into the address while the editor is expanded. The country, taken from the address or else the
 * last known one, decides which edit fields show and how typed text is parsed. The host activity
 * is cast to `TaxiPro` to lock or unlock the drawer and to fade the marker.
 */
package com.ralvirex.premium.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.view.CustomEditText;

/*
 * This class is used for controlling the address edit when the address marker is selected
 */
public class EditAddressFragment extends Fragment implements View.OnKeyListener, TextView.OnEditorActionListener, CustomEditText.OnBackPressedListener, View.OnClickListener {
	/**
	 * Values held by `state`. Because an int field starts at zero, a new fragment begins in
	 * COLLAPSED.
	 */
	public static int COLLAPSED = 0;
	public static int EXPANDING = 1;
	public static int EXPANDED = 2;
	public static int COLLAPSING = 3;
	private View rootView = null;
	/**
	 * Height of the collapsed view, captured on the first expand. The value -1 means it has not
	 * been measured yet, and collapsing then measures a fresh height instead.
	 */
	private int originalHeight = -1;
	private NewFormatAddress selectedAddress;
	private int state;
	private View.OnClickListener onSearchClickListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false; `rootView` stays null until this runs, and most
		// methods below dereference it.
		rootView = inflater.inflate(R.layout.fragment_edit_address, 
				container, false);
		rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
		rootView.findViewById(R.id.btnSearch).setOnClickListener(this);
		
		return rootView;
	}
	
	public void setSelectedAddress(NewFormatAddress selectedAddress) {
		this.selectedAddress = selectedAddress;
		// Before the view is created, only the field is stored and nothing is drawn here.
		if (rootView != null)
			TaxiPro.safeAction(showAddressInfo);
	}
	
	public NewFormatAddress getSelectedAddress() {
		// While expanded, the typed text is merged into the address first, so callers get the
		// edited values. In any other state the stored address is returned as it is.
		if (state == EXPANDED)
			updateAddress();
		return selectedAddress;
	}
	
	private Runnable showAddressInfo = new Runnable(){
		@Override
		public void run() {
			TextView line1 = (TextView) rootView.findViewById(R.id.txtAddressLine1);
			TextView line2 = (TextView) rootView.findViewById(R.id.txtAddressLine2);
			TextView editLine1 = (TextView) rootView.findViewById(R.id.txtEditAddressLine1);
			TextView editLine2 = (TextView) rootView.findViewById(R.id.txtEditAddressLine2);
			TextView txtEdit = (TextView) rootView.findViewById(R.id.txtHouseNo);
			TextView txtEditStreetName = (TextView) rootView.findViewById(R.id.txtStreetName);
			
			// For a null or empty address, only the error text is written and the other fields
			// keep whatever they showed before.
			if (selectedAddress == null || !selectedAddress.hasAddress()) {
				
				line1.setText(R.string.error_invalid_address);
			} else {
				View cvEditAddr = rootView.findViewById(R.id.cvEditAddress);
				// The null check allows layouts that have no `cvEditAddress` view.
				if (cvEditAddr != null) cvEditAddr.setEnabled(true);
				line1.setText(selectedAddress.getFirstLine(true));
				line2.setText(selectedAddress.getSecondLine());
				editLine1.setText(selectedAddress.getStreet());
				txtEditStreetName.setText(selectedAddress.getStreet());
				editLine2.setText(selectedAddress.getSecondLine());
				txtEdit.setText(selectedAddress.getEditAddressHouseNumber());
			}
		}
	};
	
	/**
	 * Splits text typed in the house-number field at its first dash: the street comes before it
	 * and the house number after it. For example, "Calle 10 - 25" has its dash at index 9, giving
	 * street "Calle 10" and number "25". A dash at index 0 or 1, or no dash, keeps the whole
	 * trimmed text as the street with an empty number.
	 */
	private void parseColombianAddress(String line1) {
		String street;
		String house_number_or_business;

		//check if dashed probably house no info
		int dash = line1.indexOf('-');
		if (dash > 1) {
			house_number_or_business = line1.substring(dash + 1).trim();
			selectedAddress.setBusinessNameAndHouseNumber(house_number_or_business);

			street = line1.substring(0, dash).trim();
			selectedAddress.setStreet(street);
		} else {
			selectedAddress.setBusinessNameAndHouseNumber("");
			selectedAddress.setStreet(line1.trim());
		}


		// Only ever sets the flag to true; a failed parse leaves any earlier validity in place.
		if (selectedAddress.hasAddress()) { //address successfully parsed
			selectedAddress.setValidAddress(true);
		}
	}
	
	/**
	 * Copies the edit fields into `selectedAddress`, choosing by country. Street-name countries
	 * take the number and street separately. "CO" runs the dash split. Every other country takes
	 * the number as it is. An empty field leaves the stored value unchanged, and the collapsed
	 * lines are redrawn after any change.
	 */
	private void updateAddress() {
		String houseNo = ((TextView) rootView.findViewById(R.id.txtHouseNo)).getText().toString().trim();
		String country = getCountry();
		if (NewFormatAddress.requiresEditStreetName(country)) {
			String streetName = ((TextView) rootView.findViewById(R.id.txtStreetName)).getText().toString().trim();
			if (!houseNo.equals(""))
				selectedAddress.setBusinessNameAndHouseNumber(houseNo);
			if (!streetName.equals("")) {
				// A street that differs in more than letter case moves the pin to the search
				// coordinates. Either search coordinate being exactly 0.0 is treated as having
				// none, and the pin then stays where it is.
				if (!streetName.equalsIgnoreCase(selectedAddress.getStreet()) && selectedAddress.getSearchLatitude() != 0.0d && selectedAddress.getSearchLongitude() != 0.0d) {
					selectedAddress.setLatitude(selectedAddress.getSearchLatitude());
					selectedAddress.setLongitude(selectedAddress.getSearchLongitude());
				}
				selectedAddress.setStreet(streetName);
				showAddressInfo.run();
			}
		} else if (country.equalsIgnoreCase("CO") && !houseNo.equals("")) {

			parseColombianAddress(houseNo);
			showAddressInfo.run();
		} else if (!houseNo.equals("")) {
			selectedAddress.setBusinessNameAndHouseNumber(houseNo);
			showAddressInfo.run();
		}
		
		// An address that is not yet valid becomes valid as soon as it carries a non-empty house
		// number or business name.
		if (!selectedAddress.isValidAddress())
			selectedAddress.setValidAddress(!selectedAddress.getBusinessNameOrHouseNumber().isEmpty());
	}
	
	/**
	 * Falls back to `NewFormatAddress.getLastKnownCountry` when there is no address or its country
	 * is null or empty.
	 */
	private String getCountry() {
		String country = "";
		
		if (selectedAddress != null)
			country = selectedAddress.getCountry();
		
		if (country == null || country.equals(""))
			country = NewFormatAddress.getLastKnownCountry();
		
		return country;
	}
	
	public boolean isAddressValid() {
		return selectedAddress != null && selectedAddress.hasAddress();
	}
	
	public boolean addressHasHouseNumber() {
		// Expanded: the typed number counts. Collapsed: the stored number counts. During either
		// animation this is always false.
		return selectedAddress != null && selectedAddress.hasAddress() && (
				(!((TextView) rootView.findViewById(R.id.txtHouseNo)).getText().toString().trim().equals("") && state == EXPANDED) || 
				(selectedAddress.getBusinessNameOrHouseNumber() != null && !selectedAddress.getBusinessNameOrHouseNumber().equals("") && state == COLLAPSED));
	}
	
	/**
	 * Returns true when there is no address. Otherwise it returns true only if the point is more
	 * than 10 metres from the address. `distanceBetween` reports metres, so a point exactly 10 m
	 * away counts as not moved.
	 */
	public boolean hasMoved(double latitude, double longitude) {
		boolean moved = true;
		if (selectedAddress != null) {
			float[] results = new float[1];
			Location.distanceBetween(latitude, longitude, selectedAddress.getLatitude(), selectedAddress.getLongitude(), results);
			moved = results[0]>10;
		}
		return moved;
	}

	/**
	 * Does nothing while EXPANDING or COLLAPSING.
	 */
	public void toggleEditView() {
		if (state == EXPANDED) {
			collapseEditView(true);
		} else if (state == COLLAPSED) {
			expandEditView();
		}
	}
	
	/**
	 * Uses `Display.getSize` from API 13 onward and `getHeight` below that. It needs an attached
	 * activity.
	 */
	@SuppressLint("NewApi")
	private int getScreenHeight() {
		int height;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			height = size.y;
		} else {
			height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		}
		return height;
	}
	
	public void expandEditView() {
		if (state == COLLAPSED) {
			state = EXPANDING;
			// Measured before any edit views change visibility, so this is the collapsed height.
			final int startHeight = getCollapsedHeight();
			CustomEditText txtEditHouseNumber = (CustomEditText) rootView.findViewById(R.id.txtHouseNo);
			final CustomEditText txtEditStreetName = (CustomEditText) rootView.findViewById(R.id.txtStreetName);
			View lblAddressLine1 = rootView.findViewById(R.id.txtEditAddressLine1);
			final View rlEditArea = rootView.findViewById(R.id.rlEditRegion);
			txtEditHouseNumber.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			int lines_to_edit = 1;
			String country = getCountry();
			// Street-name countries need two input rows and hide the street label. "CO" hides both
			// the street field and the label. Other countries show the label with a single number
			// field.
			if (NewFormatAddress.requiresEditStreetName(country)) {
				lines_to_edit = 2;
				txtEditStreetName.setVisibility(View.VISIBLE);
				lblAddressLine1.setVisibility(View.GONE);
			} else if (country.equalsIgnoreCase("CO")) {
                txtEditStreetName.setVisibility(View.GONE);
                lblAddressLine1.setVisibility(View.GONE);
            } else {
				txtEditStreetName.setVisibility(View.GONE);
				lblAddressLine1.setVisibility(View.VISIBLE);
			}
			// For example, a field measured at 48 px gives 96 px for a street-name country and 48
			// px otherwise.
			final int txtHeight = txtEditHouseNumber.getMeasuredHeight() * lines_to_edit;
			
			// Only the first expand records this, so every later collapse returns to the same
			// height.
			if (originalHeight == -1)
				originalHeight = startHeight;
			
			rlEditArea.measure(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			final int endHeight = txtHeight;
			txtEditHouseNumber.setVisibility(View.VISIBLE);
			final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
			fadeOut.setDuration(500);
			fadeOut.setFillAfter(true);
			Animation expandAnimation = new Animation(){
				@Override
				public boolean willChangeBounds() {
					return true;
				}
				
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					// Grows the root linearly from `startHeight` to `startHeight + txtHeight`.
					// With a start of 120 and `txtHeight` 96, the root is 168 px halfway through.
					rlEditArea.getLayoutParams().height = (int)(txtHeight * interpolatedTime);
					rootView.getLayoutParams().height = (int) (startHeight + (endHeight * interpolatedTime));
					rootView.requestLayout();
				}
			};
			expandAnimation.setDuration(500);
			rootView.findViewById(R.id.txtEditAddressLine2).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.txtAddressLine1).setVisibility(View.INVISIBLE);
			rootView.findViewById(R.id.txtAddressLine2).setVisibility(View.INVISIBLE);
			rootView.startAnimation(expandAnimation);
			rootView.findViewById(R.id.btnSearch).startAnimation(fadeOut);
			
			expandAnimation.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					//Do nothing
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					//Do nothing
				}
				
				// The edit region fades in only after the height animation ends. The state becomes
				// EXPANDED here, not when the expansion starts.
				@Override
				public void onAnimationEnd(Animation animation) {
					AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
					fadeIn.setFillAfter(true);
					fadeIn.setDuration(500);
					rlEditArea.setVisibility(View.VISIBLE);
					rlEditArea.startAnimation(fadeIn);
					state = EXPANDED;
					rootView.findViewById(R.id.btnSearch).setVisibility(View.INVISIBLE);
				}
			});
			
			// Focuses the number field and shows the keyboard. Key, editor and back listeners are
			// re-attached on every expand.
			txtEditHouseNumber.requestFocus();
			((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(txtEditHouseNumber, InputMethodManager.SHOW_IMPLICIT);
			txtEditHouseNumber.setOnKeyListener(this);
			txtEditHouseNumber.setOnEditorActionListener(this);
			txtEditHouseNumber.setOnBackPressedListener(this);
			// Places the cursor after any existing text.
			txtEditHouseNumber.setSelection(txtEditHouseNumber.getText().toString().length());
			txtEditHouseNumber.setCursorVisible(true);
			((TaxiPro) getActivity()).lockDrawer();
			((TaxiPro) getActivity()).fadeMarker(false);
		}
	}
	
	/**
	 * Forcing the state to EXPANDED lets `collapseEditView` run even from the middle of an
	 * animation.
	 */
	public void forceCollapseEditView(){
		if (state != COLLAPSED) {
			state = EXPANDED;
			collapseEditView(true);
		}
	}
	/**
	 * Runs in two stages: first it fades out the edit region; when that fade ends, it swaps back
	 * to the address lines and shrinks the height. The drawer and marker are updated straight
	 * away, before either animation finishes.
	 */
	public void collapseEditView(boolean unlockDrawer){
		if (state == EXPANDED) {
			TaxiPro.hideKeyboard();
			state = COLLAPSING;

			InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputManager.hideSoftInputFromInputMethod(rootView.findViewById(R.id.txtHouseNo).getApplicationWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

			EditText txtEdit = (EditText) rootView.findViewById(R.id.txtHouseNo);
			final View rlEditArea = rootView.findViewById(R.id.rlEditRegion);
			txtEdit.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			int lines_to_edit = 1;
			final int txtHeight = txtEdit.getMeasuredHeight();
			rootView.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			String country = getCountry();
			// Only street-name countries use two rows; "CO" and all other countries use one.
			if (NewFormatAddress.requiresEditStreetName(country)) {
				lines_to_edit = 2;
			} else if (country.equalsIgnoreCase("CO")) {
				lines_to_edit = 1;
			} else {
				lines_to_edit = 1;
			}
			
			final int startHeight = lines_to_edit * txtHeight;
			// Uses the height saved on the first expand, or measures now if none was saved.
			final int endHeight = originalHeight == -1 ? getCollapsedHeight(): originalHeight;
			rlEditArea.measure(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
			fadeOut.setFillAfter(true);
			fadeOut.setDuration(500);
			
			fadeOut.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					// Do nothing
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					// Do nothing
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					rootView.findViewById(R.id.txtEditAddressLine1).setVisibility(View.GONE);
					rootView.findViewById(R.id.txtEditAddressLine2).setVisibility(View.GONE);
					rootView.findViewById(R.id.txtAddressLine1).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.txtAddressLine2).setVisibility(View.VISIBLE);
					final AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
					
					rootView.findViewById(R.id.btnSearch).setVisibility(View.VISIBLE);
					fadeIn.setDuration(1000);
					fadeIn.setFillAfter(true);
					
					Animation collapseAnimation = new Animation(){
						@Override
						public boolean willChangeBounds() {
							return true;
						}
						
						@Override
						protected void applyTransformation(float interpolatedTime, Transformation t) {
							// The edit region shrinks from one row to zero, while the root shrinks
							// from `endHeight + startHeight` to `endHeight`. For example, 120 + 96
							// gives 168 px halfway through.
							rlEditArea.getLayoutParams().height = (int)(txtHeight * (1.0f - interpolatedTime));
							rootView.getLayoutParams().height = (int) (endHeight + (startHeight * (1.0f - interpolatedTime)));
							rootView.requestLayout();
						}
					};
					collapseAnimation.setDuration(500);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
						collapseAnimation.setInterpolator(getActivity(), android.R.interpolator.decelerate_quad);
					}
					rootView.findViewById(R.id.btnSearch).startAnimation(fadeIn);
					rootView.startAnimation(collapseAnimation);
					
					collapseAnimation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							// Do nothing
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							// Do nothing
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// The state returns to COLLAPSED only here, so toggles made during
							// either stage are ignored.
							state = COLLAPSED;
						}
					});
				}
			});
			
			rlEditArea.startAnimation(fadeOut);
			
			if (unlockDrawer) {
				((TaxiPro) getActivity()).unlockDrawer();
			}
			((TaxiPro) getActivity()).fadeMarker(true);
		}
	}
	
	/**
	 * Measures the root with whatever views are visible at the time of the call.
	 */
	private int getCollapsedHeight() {
		rootView.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		return rootView.getMeasuredHeight();
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && state == EXPANDED)
			collapseEditView(true);
		else 
			handled = false;
		return handled;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int action, KeyEvent event) {
		TaxiPro.hideKeyboard();

		if (action == EditorInfo.IME_ACTION_SEND)
			cancelEdit();
		if (action == EditorInfo.IME_ACTION_GO){
			TaxiPro.hideKeyboard();
			((TaxiPro) getActivity()).setPickup(true);
		}



		return false;
	}
	
	@Override
	public void onBackPressed(View v) {
		cancelEdit();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSearch:
			if (onSearchClickListener !=null)
			onSearchClickListener.onClick(v);

			break;
		case R.id.btnCancel:
			cancelEdit();

			break;
		}
	}
	
	/**
	 * Collapses the editor and resets the number field to the stored value, throwing away typed
	 * text. The reset happens even when the collapse does nothing because the editor is not
	 * expanded.
	 */
	private void cancelEdit() {
		collapseEditView(true);
		if (selectedAddress != null)
			((TextView) rootView.findViewById(R.id.txtHouseNo)).setText(selectedAddress.getEditAddressHouseNumber());
	}
	
	public int getState() {
		return state;
	}
	
	public void setOnSearchListener(View.OnClickListener onSearchClick) {
		onSearchClickListener = onSearchClick;
	}
	
	/**
	 * Shows a placeholder while an address is resolved; the view must already exist.
	 */
	public void showLookingForAddress() {
		((TextView) rootView.findViewById(R.id.txtAddressLine1)).setText(R.string.looking_for_address);
		((TextView) rootView.findViewById(R.id.txtAddressLine2)).setText("");
	}
}
