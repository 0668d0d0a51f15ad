package lt.cyvania.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Gives every TextView under a view the typeface its tag names ("light"), or the regular one when
 * it has no tag, in the view's own style (bold stays bold). Faces are loaded once from
 * assets/fonts/.
 */
public class AppFont {

    private static final String REGULAR = "regular";
    private static final HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

    public static void setCustomFont(View view, AssetManager assets) {
        if (view instanceof TextView) {
            Object tag = view.getTag();
            String name = tag instanceof String ? (String) tag : REGULAR;
            Typeface own = ((TextView) view).getTypeface();
            ((TextView) view).setTypeface(getFont(name, assets), own == null ? Typeface.NORMAL : own.getStyle());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setCustomFont(group.getChildAt(i), assets);
            }
        }
    }

    private static synchronized Typeface getFont(String name, AssetManager assets) {
        if (!fonts.containsKey(name)) {
            fonts.put(name, Typeface.createFromAsset(assets, "fonts/" + name + ".ttf"));
        }
        return fonts.get(name);
    }
}
