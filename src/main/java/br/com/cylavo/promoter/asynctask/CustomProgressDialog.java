/*
 * A ProgressDialog that, once created, uses reflection to find its parent's "mProgressNumber"
 * TextView field and set it to GONE. Any reflection failure goes to Main.handleException, and the
 * dialog still shows.
 */
package br.com.cylavo.promoter.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.cylavo.promoter.Main;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Method method;
		try {
			method = TextView.class.getMethod("setVisibility", int.class);

			// The search targets ProgressDialog's fields only while this class is instantiated
			// directly. A further subclass would search this class's fields instead.
			Class<?> superClazz = getClass().getSuperclass();

			// Oculta o contador numérico de progresso do ProgressDialog
			for (Field field : superClazz.getDeclaredFields()) {
				// The field name is matched case-insensitively.
				if (field.getName().equalsIgnoreCase("mProgressNumber")) {
					field.setAccessible(true);
					TextView progressNumber = (TextView) field.get(this);
					method.invoke(progressNumber, View.GONE);
				}
			}
		} catch (Exception e) {
			Main.handleException(e);
		}
	}
}
