/*
 * Renders a profile as a list of two row kinds, section titles and attribute rows, fed by
 * BlockElement objects added through setElements or addElement. getView dispatches on each
 * element's type. Titles get the header layout, with an info icon shown only when a click listener
 * exists. Attributes get the attribute layout with an optional block header, a normalized caption,
 * a value and an icon looked up as a drawable by name. Block headers read descriptions from
 * ProfileManager.getBlocks() keyed by block name and are suppressed when the previous row's block
 * has the same description.
 */
package ru.zendavex.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sirenapp.app.R;

import java.util.ArrayList;
import java.util.List;

import ru.zendavex.app.LPApplication;
import ru.zendavex.data.profile.ProfileBlock;
import ru.zendavex.data.profile.ProfileManager;
import ru.zendavex.data.user.UserBlock;
import ru.zendavex.data.user.UserBlockAttr;

public class BlocksAdapter extends BaseAdapter{
	
	// Параметры отображения блоков
	private List<BlockElement> mElements = new ArrayList<BlocksAdapter.BlockElement>();
	
	/**
	 * Layout resource ids inflated for title rows and attribute rows respectively.
	 */
	private final int mHeaderId;
	private final int mAttributeId;
	/**
	 * Screen width in pixels, read once at construction from LPApplication.displayMetrics.
	 */
	private int width;
	
	private final Context mContext;
	
	private final LayoutInflater mInflater;

	public BlocksAdapter(Context context, int headerId, int attributId) {
		mInflater = LayoutInflater.from(context);
		this.mHeaderId = headerId;
		this.mAttributeId = attributId;
		this.mContext = context;

		width = LPApplication.displayMetrics.widthPixels;
	}
	
	public void setElements(List<BlockElement> elements) {
		mElements = elements;
	}
	
	public void addElement(BlockElement element) {
		if (element != null)
			mElements.add(element);
	}

	public void clear()
	{
		mElements.clear();
	}
	
	@Override
	public int getCount() {
		return mElements.size();
	}

	@Override
	public BlockElement getItem(int position) {
		// Positions at or past the end return null instead of throwing.
		if (position < getCount()) return mElements.get(position);
		else return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids can't tell rows apart.
		return 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// No row is enabled, so the list itself delivers no item clicks; the listeners attached to
		// row views in getView are the only tap path.
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BlockElement element = mElements.get(position);

		Integer type = element.getType();

        String name;
		
		switch (type) {
		case BlockElement.TYPE_TITLE: {
			//Если до этого был неподходящий обработчик пересоздаем его
			if (convertView == null || (Integer)convertView.getTag()!=type)
				convertView = mInflater.inflate(mHeaderId, null);

			BlockTitle title = (BlockTitle)element;

			if (title.clickListener!=null) {
				convertView.setOnClickListener(title.clickListener);
			}

			// The two clickable items and the info icon appear only when the title has a listener.
			boolean withInfoIcon = title.clickListener!=null;

			convertView.findViewById(R.id.chapter_clickable_item_1).setVisibility(withInfoIcon ? View.VISIBLE: View.GONE);
			convertView.findViewById(R.id.chapter_clickable_item_2).setVisibility(withInfoIcon ? View.VISIBLE: View.GONE);
			convertView.findViewById(R.id.title_info).setVisibility(withInfoIcon ? View.VISIBLE: View.GONE);

			TextView smv = (TextView) convertView.findViewById(R.id.chapter_name);
			smv.setText(title.title);

			break;
		}
		case BlockElement.TYPE_ATTRIBUT: {	
			//Если до этого был неподходящий обработчик пересоздаем его
			if (convertView == null || (Integer)convertView.getTag()!=type)
				convertView = mInflater.inflate(mAttributeId, null);

			// Обработка заголовка блока
			View block_header = convertView.findViewById(R.id.view_user_profile_header);
			if (block_header!=null){
				// The description comes from the ProfileBlock registered under this element's
				// block name; a non-blank description is required for the header to show.
				String blockDescription = ((ProfileBlock) ProfileManager.getBlocks().get(element.block.name)).getDescription();
				boolean showHeader = blockDescription!=null && blockDescription.trim().length()>0;
				// At positions 0 and 1 the header depends only on the description. From position 2
				// onward it is also compared with the previous row's block, which for the "self"
				// block is two rows back; for example, a "self" row at position 5 compares with
				// row 3.
				if (position>1){
					BlockElement prevElement = "self".equals(element.block.name) ? mElements.get(position-2) :mElements.get(position-1);
					// Заголовок показываем, только если описание блока отличается от предыдущего
					if (showHeader && !blockDescription.equals(((ProfileBlock) ProfileManager.getBlocks().get(prevElement.block.name)).getDescription()))
						showHeader = true;
					else
						showHeader = false;
				}
				if (showHeader) {
					TextView bnv = (TextView)convertView.findViewById(R.id.block_name);
					bnv.setText(((ProfileBlock) ProfileManager.getBlocks().get(element.block.name)).getDescription());

					block_header.setVisibility(View.VISIBLE);
					// The attribute's listener is attached to the whole row only together with a
					// visible header.
					boolean withInfoIcon = ((BlockAttribut)element).clickListener!=null;
					if (withInfoIcon) {
						convertView.setOnClickListener(((BlockAttribut)element).clickListener);
					}

					convertView.findViewById(R.id.block_clickable_item_1).setVisibility(withInfoIcon ? View.VISIBLE: View.GONE);
					convertView.findViewById(R.id.block_clickable_item_2).setVisibility(withInfoIcon ? View.VISIBLE: View.GONE);

				} else {
					block_header.setVisibility(View.GONE);
				}
			}

			// Выводим заголовок
			String title = ((BlockAttribut)element).title;
			// Adds a colon when the caption has none of ':', '.', '?', then trims and drops one
			// trailing colon. The net effect is trimming plus removing a final colon: "Height"
			// becomes "Height:" and then "Height", "Age: " becomes "Age", and "Why?" stays as is.
			if (!title.contains(":")) {
				if (!title.contains("."))
					if (!title.contains("?"))
						title+=":";
			}
			title = title.trim();
			if (title.endsWith(":"))
				title = title.substring(0, title.length() - 1);
			

			TextView tcv = (TextView)convertView.findViewById(R.id.text_group);
			tcv.setText(title);
			
			// Выводим значение
			if (((BlockAttribut)element).value != null) {
				String value = ((BlockAttribut)element).value.trim();
				TextView tv_value = (TextView)convertView.findViewById(R.id.view_user_profile_attribut_value);
				tv_value.setText(value);
				// A value that is blank after trimming hides the whole value container.
				if (value.isEmpty())
				convertView.findViewById(R.id.view_user_profile_attribut_data).setVisibility(View.GONE);
			} else {
				SpannableString value = ((BlockAttribut)element).spannedValue;
				TextView tv_value = (TextView)convertView.findViewById(R.id.view_user_profile_attribut_value);
				tv_value.setText(value);
			}

			// For blocks named meet, find or about, the value view is hidden and its text replaces
			// the caption, so such rows show a single line holding the value.
			if (("meet".equals(element.block.name) && "meet".equals(element.block.name))
					|| ("find".equals(element.block.name) && "find".equals(element.block.name))
					|| ("about".equals(element.block.name) && "about".equals(element.block.name))){
				TextView tv_value = (TextView)convertView.findViewById(R.id.view_user_profile_attribut_value);
				tv_value.setVisibility(View.GONE);
				TextView tv_header = (TextView)convertView.findViewById(R.id.text_group);
				tv_header.setText(tv_value.getText().toString());
			}

			// Выводим иконку, если она есть
			if (((BlockAttribut)element).icon != null){
				String icon = ((BlockAttribut)element).icon;
				// The icon name gets the same normalization as the caption; for example, "star:"
				// becomes "star", giving the drawable name "ic_star".
				if (!icon.contains(":")) {
					if (!icon.contains("."))
						if (!icon.contains("?"))
							icon+=":";
				}
				icon = icon.trim();
				if (icon.endsWith(":"))
					icon = icon.substring(0, icon.length() - 1);
				name = icon;
			} else {
				name = null;
			}
			ImageView iv = (ImageView)convertView.findViewById(R.id.view_user_profile_attribut_icon);
			if (name == null) {
				// Without an icon, rows of the self and me blocks keep the icon's space with
				// INVISIBLE, while other rows collapse it with GONE.
				if ("self".equals(element.block.name) || "me".equals(element.block.name)) {
					iv.setVisibility(View.INVISIBLE);
				} else {
					iv.setVisibility(View.GONE);
				}
			} else {
				iv.setVisibility(View.VISIBLE);
				String mDrawableName = "ic_"+name;
				// The drawable is looked up by name in the package given by the
				// package_name_for_resources string; getIdentifier returns 0 when no such drawable
				// exists.
				int resId = mContext.getResources().getIdentifier(mDrawableName, "drawable", mContext.getResources().getString(R.string.package_name_for_resources));
				iv.setImageResource(resId);
			}
			break;
		}
		default: break;
		}

		// For element types other than the two known ones, convertView is returned unchanged.
		return convertView;
	}

	/**
	 * Base row model; subclasses report their row kind through getType, which getView uses to pick
	 * the layout and the cast.
	 */
	public static abstract class BlockElement {
		public final static int TYPE_TITLE = 1;
		public final static int TYPE_ATTRIBUT = 2;
		
		public final UserBlock block;
		
		public BlockElement(UserBlock block) {
			this.block = block;
		}
		
		public abstract Integer getType();
	}
	
	public static class BlockTitle extends BlockElement {
		public final String title;
		public final View.OnClickListener clickListener;

		
		public BlockTitle(UserBlock block, String title, View.OnClickListener clickListener) {
			super(block);
			this.title = title;
			this.clickListener = clickListener;
		}

		@Override
		public Integer getType() {
			return TYPE_TITLE;
		}
	}
	
	/**
	 * Attribute row model: value holds plain text and spannedValue styled text, while valueAttr
	 * keeps the source attribute and is not read by this adapter.
	 */
	public static class BlockAttribut extends BlockElement {
		public final String title;
		public final UserBlockAttr valueAttr;
		public final String value;
		public final SpannableString spannedValue;
		public final View.OnClickListener clickListener;
		public final String icon;
		
		public BlockAttribut(UserBlock block, UserBlockAttr attr, String title, String value, View.OnClickListener clickListener, String icon) {
			super(block);
			this.title = title;
			this.valueAttr = attr;
			this.value = value;
			this.spannedValue = null;
			this.clickListener = clickListener;
			this.icon = icon;
		}
		
		public BlockAttribut(UserBlock block, UserBlockAttr attr, String title, String value, SpannableString spannedValue, View.OnClickListener clickListener, String icon) {
			super(block);
			this.title = title;
			this.valueAttr = attr;
			this.value = value;
			this.spannedValue = spannedValue;
			this.clickListener = clickListener;
			this.icon = icon;
		}

		@Override
		public Integer getType() {
			return TYPE_ATTRIBUT;
		}
	}
}
