/*
 * Pages a ViewPager through three views that already exist inside the container: the order header,
 * products, and order items. Each page view is found by id the first time it is requested and then
 * kept in a field. instantiateItem adds the view back to the container only when it is missing,
 * and destroyItem removes it, so the same three view objects go in and out for the life of the
 * adapter.
 */
package br.com.cylavo.promoter.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoterandroid.R;

public class PedidoNovoUIPagerAdapter extends PagerAdapter {

    /**
     * Cached page views, looked up once so later calls return the same object even after
     * destroyItem has removed it from the container.
     */
    private View capa = null;
    private View produtos = null;
    private View itensPedido = null;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = null;
        switch (position) {
            case 0: {
                if (capa == null) capa = container.findViewById(R.id.pedido_novo_ui_capa);
                v = capa;
                break;
            }
            case 1: {
                if (produtos == null) produtos = container.findViewById(R.id.pedido_novo_ui_produtos);
                v = produtos;
                break;
            }
            case 2: {
                if (itensPedido == null)
                    itensPedido = container.findViewById(R.id.pedido_novo_ui_itens_pedido);
                v = itensPedido;
                break;
            }
        }
        // Checking indexOfChild first keeps a view that is still attached from being added a
        // second time.
        if (container.indexOfChild(v) == -1) container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        if (position == 0)
            return Main.getAppContext().getString(R.string.str_pedido);
        if (position == 1)
            return Main.getAppContext().getString(R.string.produto);
        if (position == 2)
            return Main.getAppContext().getString(R.string.str_itens_pedido);

        return null;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page's key object is its own view, so the pager matches a page by identity.
        return view == o;
    }
}
