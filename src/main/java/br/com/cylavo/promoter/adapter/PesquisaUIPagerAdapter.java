/*
 * Pages a ViewPager through two views that already exist inside it: the models and the executed
 * entries. Each page is found by id in the view passed in. Titles come from the application
 * context.
 */
package br.com.cylavo.promoter.adapter;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoterandroid.R;

public class PesquisaUIPagerAdapter extends PagerAdapter {

    @Override
    public Object instantiateItem(View view, int position) {
        View v = null;
        switch (position) {
            case 0: {
                v = view.findViewById(R.id.pesquisa_ui_ll_modelos);
                break;
            }
            case 1: {
                v = view.findViewById(R.id.pesquisa_ui_ll_execucoes);
                break;
            }
        }
        return v;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ViewPager pager = (ViewPager) container;
        View view = (View) object;
        // Removes the parent of the page view from the pager, not the page view itself.
        pager.removeView((View) view.getParent());
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        if (position == 0)
            return Main.getAppContext().getString(R.string.str_modelos);
        if (position == 1)
            return Main.getAppContext().getString(R.string.str_executados);

        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page's key object is its own view, so the pager matches a page by identity.
        return view == o;
    }
}
