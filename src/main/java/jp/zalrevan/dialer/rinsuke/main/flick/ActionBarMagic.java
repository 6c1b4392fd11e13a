/*
 * Walks a view tree depth-first and collects every view whose runtime class name exactly matches a
 * given name. The typed entry point matches by a class's name; the other takes a raw name string,
 * so views whose classes cannot be referenced in code can still be found.
 */
package jp.zalrevan.dialer.rinsuke.main.flick;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ActionBarMagic {

	public static <T extends View> List<T>  findViewsWithClass(View root, Class<T> tclass) {

		List<T> list = new ArrayList<T>();
		findViewsWithClass(root, tclass.getName() , list);

		return list;
	}

	public static List<ViewGroup> findViewsWithClassName(View root,String filterClassName) {
		List<ViewGroup> list      = new ArrayList<ViewGroup>();
		findViewsWithClass(root, filterClassName , list);

		return list;
	}

	private static <T extends View> void findViewsWithClass(View v, String filterClassName, List<T> outlist) {

		// Exact name equality, so subclasses of the target class are not collected.
		if(v.getClass().getName().equals(filterClassName)) {
			outlist.add((T)v);
		}

		if((v instanceof ViewGroup)) {
			ViewGroup parent = (ViewGroup)v;

			for (int i = 0; i < parent.getChildCount(); i++) {
				findViewsWithClass(parent.getChildAt(i),filterClassName,outlist);
			}
		}
	}

}
