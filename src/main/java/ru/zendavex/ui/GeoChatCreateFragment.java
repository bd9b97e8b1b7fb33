/*
 * onCreateView settles the mode, colour and cover, taking them from saved state or from the chat
 * being edited. It then builds the colour and cover rows and wires the button to submit. The
 * user's choices live in colorIndex and coverId: the row listeners change them,
 * onSaveInstanceState stores them, and submit reads them together with the form. submit sends a
 * create or edit request on a background task and handles the answer in onPostExecute. setMode and
 * setGeoChat have to be called before the view is created, because onCreateView decides the layout
 * from them.
 */
package ru.zendavex.ui;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sirenapp.app.R;

import org.json.JSONObject;

import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.image.ImageLoaderHelper;
import ru.zendavex.data.GeoChat;
import ru.zendavex.data.LPResponse;
import ru.zendavex.data.cover.Cover;
import ru.zendavex.utill.LPAsyncTask;

/**
 * Creates a geo chat at the user's place (title, colour, system cover, private flag, who may
 * write, age range), or in MODE_EDIT changes the title and cover of the chat given by setGeoChat.
 * The covers are the ones of the constants dictionary. Both cost karma; when the server asks for
 * more, the karma popup is shown. On success the screen closes and the chat list reloads.
 */
public class GeoChatCreateFragment extends BaseFragment {

	/**
	 * MODE_EDIT turns into MODE_CREATE when no chat was set.
	 */
	public static final int MODE_CREATE = 0;
	public static final int MODE_EDIT = 1;

	/** Values of the "pol" request parameter: a bit per sex that may write, 0 = everybody. */
	private static final int POL_ALL = 0;
	/**
	 * The radio group gives one choice, so the request only ever carries 0, 1 or 2.
	 */
	private static final int POL_MEN = 1;
	private static final int POL_WOMEN = 2;

	/**
	 * mode comes back from saved state, but geoChat is never saved. An edit screen recreated
	 * without a new setGeoChat call therefore falls back to creating.
	 */
	private int mode = MODE_CREATE;
	private GeoChat geoChat;

	/** Index into GeoChat.chatColors (the request sends it 1-based). */
	private int colorIndex = 0;
	/** System cover (background_id) of the constants dictionary; 0 = the server's default. */
	private int coverId = 0;

	private EditText titleView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		root = inflater.inflate(R.layout.fragment_geo_chat_create, null);
		UserHomeActivity.currentInflatedRoot = root;

		// Saved state takes priority, so a cover picked before recreation survives. The chat's own
		// cover is used only on a fresh edit, and only when its id is positive.
		if (savedInstanceState != null) {
			mode = savedInstanceState.getInt("mode", mode);
			colorIndex = savedInstanceState.getInt("color_index", colorIndex);
			coverId = savedInstanceState.getInt("cover_id", coverId);
		} else if (mode == MODE_EDIT && geoChat != null && geoChat.coverId > 0) {
			coverId = geoChat.coverId;
		}
		// Editing needs the chat; without it the screen creates a chat.
		if (mode == MODE_EDIT && geoChat == null) {
			mode = MODE_CREATE;
		}

		titleView = (EditText) root.findViewById(R.id.geo_chat_create_title);
		// The title is filled only on a fresh edit. After recreation the EditText restores the
		// typed text on its own, and filling it here would overwrite that text.
		if (mode == MODE_EDIT && savedInstanceState == null) {
			titleView.setText(geoChat.title);
		}

		// Colour, privacy, sex and age are fixed when the chat is created.
		root.findViewById(R.id.geo_chat_create_color_section).setVisibility(mode == MODE_CREATE ? View.VISIBLE : View.GONE);
		root.findViewById(R.id.geo_chat_create_audience_section).setVisibility(mode == MODE_CREATE ? View.VISIBLE : View.GONE);
		((TextView) root.findViewById(R.id.geo_chat_create_button)).setText(mode == MODE_CREATE ? R.string.str_geo_chat_create_btn : R.string.str_geo_chat_save_btn);

		// Both rows start with removeAllViews, so building them again never duplicates swatches.
		fillColors();
		fillCovers();

		root.findViewById(R.id.geo_chat_create_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// submit switches clicks off before its request, so quick repeated taps send a
				// single request.
				if (isAllowItemClick()) {
					submit();
				}
			}
		});
		return root;
	}

	/**
	 * Adds one oval swatch per entry of GeoChat.chatColors. Each swatch's listener keeps its own
	 * index, and colorIndex is framed once the whole row exists.
	 */
	private void fillColors() {
		final LinearLayout colors = (LinearLayout) root.findViewById(R.id.geo_chat_create_colors);
		int size = getResources().getDimensionPixelSize(R.dimen.geo_chat_create_swatch_size);
		int margin = getResources().getDimensionPixelSize(R.dimen.very_tiny_margin);
		colors.removeAllViews();
		for (int i = 0; i < GeoChat.chatColors.length; i++) {
			// Copied into a final local because the anonymous listener cannot capture the loop
			// counter i, which changes.
			final int index = i;
			View swatch = new View(getActivity());
			// Each swatch needs its own GradientDrawable. markSelected casts the background back
			// to GradientDrawable and sets its stroke, so a shared drawable would frame every
			// swatch at once.
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(GeoChat.chatColors[i]);
			swatch.setBackground(shape);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(margin, margin, margin, margin);
			colors.addView(swatch, params);
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					colorIndex = index;
					markSelected(colors, index);
				}
			});
		}
		markSelected(colors, colorIndex);
	}

	/**
	 * Adds one ImageView per cover of LPApplication.coverMap. selected starts at -1 and stays
	 * there when coverId matches no cover; coverId 0, the server's default, is one such case.
	 * markSelected then frames nothing.
	 */
	private void fillCovers() {
		final LinearLayout covers = (LinearLayout) root.findViewById(R.id.geo_chat_create_covers);
		int size = getResources().getDimensionPixelSize(R.dimen.geo_chat_create_cover_size);
		int margin = getResources().getDimensionPixelSize(R.dimen.very_tiny_margin);
		covers.removeAllViews();
		int selected = -1;
		// coverMap is a TreeMap, so the covers come in id order.
		for (final Cover cover : LPApplication.coverMap.values()) {
			// Taken before addView, so index equals this image's position in the row, which
			// markSelected compares against.
			final int index = covers.getChildCount();
			ImageView image = new ImageView(getActivity());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The padding leaves a band around the picture, and the selection background set by
			// markSelected shows in that band as a frame.
			int padding = margin * 2;
			image.setPadding(padding, padding, padding, padding);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(margin, margin, margin, margin);
			covers.addView(image, params);
			ImageLoaderHelper.getInstance().loadAndDisplayImage(cover.getCoverImageURL(), image, R.drawable.stub_default_photo,
					true, 300, null, null, 5);
			if (cover.coverId == coverId) {
				selected = index;
			}
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					coverId = cover.coverId;
					markSelected(covers, index);
				}
			});
		}
		markSelected(covers, selected);
	}

	/** Frames the chosen child of a row of choices and clears the others. */
	private void markSelected(LinearLayout row, int selectedIndex) {
		// markSelected tells the two rows apart by child type. ImageView children are covers and
		// get a coloured background. Plain Views are colour swatches and get a black stroke 3 dp
		// wide. For example, at density 2.0 the stroke is round(3 × 2.0) = 6 px. A width of 0
		// removes the frame, and an index of -1 clears every child.
		for (int i = 0; i < row.getChildCount(); i++) {
			View child = row.getChildAt(i);
			if (child instanceof ImageView) {
				child.setBackgroundResource(i == selectedIndex ? R.color.geo_chat_create_selected : 0);
			} else {
				((GradientDrawable) child.getBackground()).setStroke(i == selectedIndex ? Math.round(3 * getResources().getDisplayMetrics().density) : 0,
						getResources().getColor(R.color.black));
			}
		}
	}

	/**
	 * Checks the title, reads the whole form into finals on the main thread, blocks further
	 * clicks, and sends the request off the main thread.
	 */
	private void submit() {
		// After trim a title of only spaces counts as empty, and no request is sent.
		final String title = titleView.getText().toString().trim();
		if (title.isEmpty()) {
			LPApplication.getInstance().showToast(R.string.str_geo_chat_create_title_empty, Toast.LENGTH_SHORT);
			return;
		}

		final boolean isPrivate = ((CheckBox) root.findViewById(R.id.geo_chat_create_private)).isChecked();
		int checkedWho = ((RadioGroup) root.findViewById(R.id.geo_chat_create_who)).getCheckedRadioButtonId();
		// Any other id maps to POL_ALL. This includes -1, which getCheckedRadioButtonId returns
		// when nothing is checked.
		final int pol = checkedWho == R.id.geo_chat_create_who_men ? POL_MEN : checkedWho == R.id.geo_chat_create_who_women ? POL_WOMEN : POL_ALL;
		final int ageFrom = readAge(R.id.geo_chat_create_age_from);
		final int ageTo = readAge(R.id.geo_chat_create_age_to);
		// The choices are copied into finals before the task starts. doInBackground must not touch
		// views, and a later tap on a swatch cannot change a request already under way.
		final int color = colorIndex;
		final int background = coverId;
		final GeoChat editedChat = geoChat;
		final boolean create = mode == MODE_CREATE;

		setAllowItemClick(false);
		LPApplication.hideSoftKeyboard(getActivity(), 0);

		new LPAsyncTask<Void, Void, LPResponse>(getActivity()) {
			@Override
			protected LPResponse doInBackground(Void... params) {
				// Ages are put in order with min and max, so 40 and 18 typed the wrong way round
				// are sent as 18 to 40. An empty field counts as 0. An edit sends only the chat
				// id, the title and the cover, and the literal 0 in both calls is passed as it
				// stands.
				if (create) {
					return LPApplication.getInstance().getAccountService().createGeoChat(title, color, pol,
							Math.min(ageFrom, ageTo), Math.max(ageFrom, ageTo), 0, isPrivate, background);
				}
				return LPApplication.getInstance().getAccountService().editGeoChat(editedChat.chat_id, title, 0, background);
			}

			@Override
			protected void onPostExecute(LPResponse response) {
				super.onPostExecute(response);
				// On an error the screen stays open and shows the server's text.
				if (!response.ok) {
					LPApplication.getInstance().showToast(String.valueOf(response.strErr), Toast.LENGTH_LONG);
					return;
				}

				// When the answer has needpay_karma equal to 1, the karma popup is shown and the
				// screen stays open. The price is the answer's karmacost, or else the dictionary
				// value. For example, with no karmacost and pen_chat_create at -50, the popup
				// shows 50.
				if (response.jsResponse.optInt("needpay_karma", 0) == 1) {
					int karmaCost = response.jsResponse.optInt("karmacost", getKarmaCost(create));
					UserHomeActivity.getInstance().showNeedMoreKarmaPopup(LPApplication.getInstance().getString(
							create ? R.string.str_neeed_more_karma_create_chat_title : R.string.str_neeed_more_karma_change_chat_title), karmaCost);
					return;
				}

				// Only an edit copies the answer's chat object into the local GeoChat and saves
				// it. A create stores nothing here.
				JSONObject chatData = response.jsResponse.optJSONObject("chat");
				if (!create && chatData != null) {
					editedChat.initGeoChat(chatData);
					editedChat.save();
				}
				// The fragment may be detached by the time the answer comes, and then nothing is
				// closed.
				if (getActivity() != null) {
					getActivity().onBackPressed();
				}
			}
		}.executeInThreadPool();
	}

	/** The age typed into a field, 0 when empty. */
	private int readAge(int fieldId) {
		// Text that does not parse as an int, such as letters or a number beyond the int range,
		// also gives 0.
		String text = ((EditText) root.findViewById(fieldId)).getText().toString().trim();
		try {
			return text.isEmpty() ? 0 : Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The karma price of creating or changing a chat, from the constants dictionary. */
	private static int getKarmaCost(boolean create) {
		// Returns 0 when the dictionary or its rulezconst object is missing. Math.abs turns a
		// stored value such as -30 into the price 30.
		if (LPApplication.constantDictionary != null && LPApplication.constantDictionary.has("rulezconst")) {
			JSONObject rulezConst = LPApplication.constantDictionary.optJSONObject("rulezconst");
			if (rulezConst != null) {
				return Math.abs(rulezConst.optInt(create ? "pen_chat_create" : "pen_chat_change", 0));
			}
		}
		return 0;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the reads in onCreateView. The chat itself is not stored.
		outState.putInt("mode", mode);
		outState.putInt("color_index", colorIndex);
		outState.putInt("cover_id", coverId);
	}

	/**
	 * Must be called before the view is created, because onCreateView reads the mode once.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/** The chat to change in MODE_EDIT. */
	public void setGeoChat(GeoChat geoChat) {
		this.geoChat = geoChat;
	}

	@Override
	public String getActionBarTitle() {
		// getString needs an attached fragment and throws otherwise, so a detached fragment gives
		// no title and updateTitle keeps the old one.
		if (getActivity() == null) {
			return null;
		}
		return getString(mode == MODE_EDIT ? R.string.str_geo_chat_edit_chat_title : R.string.str_geo_chat_create_chat_title);
	}

	@Override
	public void cleanUp() {
	}
}
