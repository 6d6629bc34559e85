package com.calletec.android;

/**
 * One home-screen shortcut (grid tile, wheel wedge or ribbon button) from the CMS settings, or one
 * of the built-in categories when the settings send none. A shortcut shows either downloaded
 * images (the URLs) or, when the URLs are null, local drawables (the resource ids).
 */
public class ShortcutItem {
	private String _label;
	private String _value;
	private String _image_url;
	private String _focus_image_url;
	private String _background;
	private int _action;
	private boolean _hide_background;
	private boolean _show_title;
	private float _icon_scale;
	private float _background_scale;
	private int _resource_id;
	private int _focus_resource_id;

	/**
	 * value is the keyword the shortcut searches for. action is 1 by default; 2 keeps the
	 * shortcut out of the ribbon. Scales of 0 mean "not set". Resource ids of 0 mean no local
	 * drawable.
	 */
	public ShortcutItem(String label, String value, String image_url, String focus_image_url,
			String background, int action, boolean hide_background, boolean show_title,
			float icon_scale, float background_scale, int resource_id, int focus_resource_id) {
		super();
		_label = label;
		_value = value;
		_image_url = image_url;
		_focus_image_url = focus_image_url;
		_background = background;
		_action = action;
		_hide_background = hide_background;
		_show_title = show_title;
		_icon_scale = icon_scale;
		_background_scale = background_scale;
		_resource_id = resource_id;
		_focus_resource_id = focus_resource_id;
	}
	/**
	 * The title shown under or on the shortcut.
	 */
	public String getLabel() {
		return _label;
	}
	/**
	 * The keyword the shortcut searches for.
	 */
	public String getValue() {
		return _value;
	}
	/**
	 * Downloaded image of the shortcut. When this is null, getRourceID is used instead.
	 */
	public String getImageUrl() {
		return _image_url;
	}
	/**
	 * Image shown while the shortcut has focus. It is null together with getImageUrl when the
	 * shortcut uses local drawables.
	 */
	public String getFocusImageUrl() {
		return _focus_image_url;
	}
	/**
	 * URL of the tile background image, or null.
	 */
	public String getBackground() {
		return _background;
	}
	/**
	 * 1 by default; 2 keeps the shortcut out of the ribbon.
	 */
	public int getAction() {
		return _action;
	}
	/**
	 * 0 means the settings gave no scale, so read it as "unset", not as a zero size.
	 */
	public float getIconScale() {
		return _icon_scale;
	}
	/**
	 * The local drawable id, used when getImageUrl is null. The name keeps its callers' spelling.
	 */
	public int getRourceID() {
		return _resource_id;
	}
	/**
	 * Drawable shown while the shortcut has focus. 0 means there is none.
	 */
	public int getFocusResourceID() {
		return _focus_resource_id;
	}
}
