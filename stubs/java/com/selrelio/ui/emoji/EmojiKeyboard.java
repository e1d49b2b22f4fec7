// Stand-in for the emoji library's EmojiKeyboard (the face panel under the chat and comment inputs).
package com.selrelio.ui.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrelio.gifface.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Two tabs, recently used faces and all faces (pages of 21), and a backspace key. A tapped face
 * goes to the listener as its code (see {@link Faces}); {@link #input} and {@link #backspace} then
 * edit the text.
 */
public class EmojiKeyboard extends LinearLayout {

	public interface EventListener {
		void onBackspace();

		void onEmojiSelected(String res);
	}

	private static final int PAGE_SIZE = 21;

	private EventListener listener;
	private final List<String> recent = new ArrayList<String>();
	private final FaceAdapter recentAdapter = new FaceAdapter(recent);
	private final SharedPreferences prefs;
	private View noRecent;

	public EmojiKeyboard(Context context) {
		this(context, null);
	}

	public EmojiKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		prefs = context.getSharedPreferences("emoji_recent", Context.MODE_PRIVATE);
		String saved = prefs.getString("faces", "");
		if (!TextUtils.isEmpty(saved)) {
			recent.addAll(Arrays.asList(saved.split(",")));
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.emoji_keyboard, this, true);

		View recentTab = inflater.inflate(R.layout.tab_emoji_recent, this, false);
		noRecent = recentTab.findViewById(R.id.no_recent);
		grid(recentTab, recentAdapter);
		View facesTab = inflater.inflate(R.layout.tab_emoji_qq, this, false);
		List<View> pages = new ArrayList<View>();
		List<String> all = new ArrayList<String>(Faces.all().keySet());
		for (int i = 0; i < all.size(); i += PAGE_SIZE) {
			View page = inflater.inflate(R.layout.emoji_grid, this, false);
			grid(page, new FaceAdapter(all.subList(i, Math.min(all.size(), i + PAGE_SIZE))));
			pages.add(page);
		}
		ViewPager childPager = (ViewPager) facesTab.findViewById(R.id.child_pager);
		childPager.setAdapter(new Pages(pages));
		final ViewGroup indicator = (ViewGroup) facesTab.findViewById(R.id.indicator);
		for (int i = 0; i < pages.size(); i++) {
			View dot = new View(context);
			LayoutParams params = new LayoutParams(12, 12);
			params.setMargins(6, 0, 6, 0);
			indicator.addView(dot, params);
		}
		childPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mark(indicator, position);
			}
		});
		mark(indicator, 0);

		final ViewPager parentPager = (ViewPager) findViewById(R.id.parent_pager);
		parentPager.setAdapter(new Pages(Arrays.asList(recentTab, facesTab)));
		final ViewGroup tabs = (ViewGroup) findViewById(R.id.tabs);
		int[] icons = {R.drawable.ic_emoji_recent_light, R.drawable.ic_emoji_people_light};
		for (int i = 0; i < icons.length; i++) {
			ImageView tab = new ImageView(context);
			tab.setImageResource(icons[i]);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					parentPager.setCurrentItem(position);
				}
			});
			tabs.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		parentPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mark(tabs, position);
			}
		});
		parentPager.setCurrentItem(recent.isEmpty() ? 1 : 0);
		mark(tabs, parentPager.getCurrentItem());
		showRecent();

		findViewById(R.id.back_space).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onBackspace();
				}
			}
		});
	}

	public void setEventListener(EventListener listener) {
		this.listener = listener;
	}

	/** Puts the face in place of the edit text's selection, shown as its image. */
	public static void input(EditText editText, String res) {
		if (editText == null || res == null) {
			return;
		}
		SpannableStringBuilder face = new SpannableStringBuilder(res);
		Faces.addSpans(editText.getContext(), face, (int) (editText.getTextSize() * 1.3f));
		int start = Math.max(0, editText.getSelectionStart());
		int end = Math.max(0, editText.getSelectionEnd());
		editText.getText().replace(Math.min(start, end), Math.max(start, end), face);
	}

	/** Deletes the selection, else the face or the character before the cursor. */
	public static void backspace(EditText editText) {
		if (editText == null) {
			return;
		}
		Editable text = editText.getText();
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		if (start != end) {
			text.delete(Math.min(start, end), Math.max(start, end));
			return;
		}
		if (end <= 0) {
			return;
		}
		for (ImageSpan span : text.getSpans(end - 1, end, ImageSpan.class)) {
			if (text.getSpanEnd(span) == end) {
				text.delete(text.getSpanStart(span), end);
				return;
			}
		}
		text.delete(Character.isLowSurrogate(text.charAt(end - 1)) && end > 1 ? end - 2 : end - 1, end);
	}

	private void grid(View view, final FaceAdapter adapter) {
		GridView grid = (GridView) view.findViewById(R.id.grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				select(adapter.getItem(position));
			}
		});
	}

	private void select(String face) {
		recent.remove(face);
		recent.add(0, face);
		while (recent.size() > PAGE_SIZE) {
			recent.remove(recent.size() - 1);
		}
		prefs.edit().putString("faces", TextUtils.join(",", recent)).apply();
		showRecent();
		if (listener != null) {
			listener.onEmojiSelected(face);
		}
	}

	private void showRecent() {
		recentAdapter.notifyDataSetChanged();
		noRecent.setVisibility(recent.isEmpty() ? VISIBLE : GONE);
	}

	/** Marks the child at position as the current one. */
	private static void mark(ViewGroup group, int position) {
		for (int i = 0; i < group.getChildCount(); i++) {
			group.getChildAt(i).setBackgroundColor(i == position ? Color.GRAY : Color.LTGRAY);
		}
	}

	private class FaceAdapter extends BaseAdapter {
		private final List<String> faces;

		FaceAdapter(List<String> faces) {
			this.faces = faces;
		}

		@Override
		public int getCount() {
			return faces.size();
		}

		@Override
		public String getItem(int position) {
			return faces.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.emoji_cell, parent, false);
			}
			Integer id = Faces.all().get(faces.get(position));
			((ImageView) convertView.findViewById(R.id.imageView)).setImageResource(id == null ? 0 : id);
			return convertView;
		}
	}

	private static class Pages extends PagerAdapter {
		private final List<View> pages;

		Pages(List<View> pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
