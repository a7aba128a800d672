/*
 * Builds a vertical list of question options, one relative-layout row per addCheckBox call, each
 * holding a checkbox and its label. Each row takes the option's id, so getCheckedItems can later
 * walk the rows and return the ids of those whose checkbox is ticked.
 */
package br.com.cylavo.promoter.ui;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.Promoter;
import br.com.cylavo.promoter.model.OpcaoPergunta;
import br.com.cylavo.promoterandroid.R;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxGroup extends LinearLayout {

	private final Context context;
	/**
	 * These fixed ids are reused in every row and only need to be unique within one row, since the
	 * label's layout rules look them up there.
	 */
	private final int CHECKBOX_TICK_ID = 128;
	private final int CHECKBOX_TEXT_ID = 129;
	int currentCheckbox = 1;
	
	public CheckBoxGroup(Context contexto) {
		super(contexto);
		this.context = contexto;
		this.setOrientation(LinearLayout.VERTICAL);
	}
	
	public void addCheckBox(OpcaoPergunta pergunta, boolean addCheckBox, CompoundButton.OnCheckedChangeListener checkedChangedListener) {
		
		// layout Relativo para botao/descricao
		RelativeLayout layoutOption = new RelativeLayout(context);
		RelativeLayout.LayoutParams paramsLayoutOption = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		layoutOption.setId(pergunta.getId());
		
		// add check box
		CheckBox checkBox = new CheckBox(context);
		checkBox.setTag(pergunta);
		RelativeLayout.LayoutParams paramsRb = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		checkBox.setId(CHECKBOX_TICK_ID);
		checkBox.setOnCheckedChangeListener(checkedChangedListener);
		// This is set after the listener is attached, so passing true fires the listener once for
		// the initial tick. Passing false on a fresh, unchecked checkbox changes nothing and fires
		// nothing.
		checkBox.setChecked(addCheckBox);
		layoutOption.addView(checkBox, paramsRb);
		
		TextView textAnswer = new TextView(context);
		// Only for the units ipr and tba is a nonzero point value appended. For example, 5 points
		// gives the description, then " (5 ", the str_pontos text and ")". A null or 0 value
		// leaves the bare description.
		if ("ipr".equals(Promoter.UND) || "tba".equals(Promoter.UND)) {
			textAnswer.setText((pergunta.getDescricao() + (pergunta.getPontos() != null && pergunta.getPontos() != 0 ? " (" + pergunta.getPontos() + " " + Main.getAppContext().getString(R.string.str_pontos) + ")" : "")));	
		}else {
			textAnswer.setText(pergunta.getDescricao());
		}
		RelativeLayout.LayoutParams paramsTv = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		textAnswer.setId(CHECKBOX_TEXT_ID);
		paramsTv.addRule(RelativeLayout.ALIGN_BASELINE, CHECKBOX_TICK_ID);
		paramsTv.addRule(RelativeLayout.RIGHT_OF, CHECKBOX_TICK_ID);
		paramsTv.bottomMargin = (int) context.getResources().getDimension(R.dimen.margin_3dip);
		layoutOption.addView(textAnswer, paramsTv);
		
		// From the second row on, a BELOW rule names the counter value of the previous row; the
		// counter starts at 1 for the first row.
		if (currentCheckbox > 1) {
		    paramsLayoutOption.addRule(RelativeLayout.BELOW, currentCheckbox - 1);
		}		
		
		this.addView(layoutOption, paramsLayoutOption);
		currentCheckbox++;
	}



	public List<Integer> getCheckedItems() {
		List<Integer> result = new ArrayList<Integer>();
		int qtdViews = getChildCount();
		
		for (int i = 0; i < qtdViews; i++) {
			// Each child is expected to be a row built by addCheckBox, so the id added is the
			// option id given to that row.
			RelativeLayout checkElement = (RelativeLayout) getChildAt(i);
			CheckBox c = getCheckboxFromItem(checkElement);
			if (c != null) {
				if (c.isChecked()) {
					result.add(checkElement.getId());
				}
			}
		}
		return result;
	}

	private CheckBox getCheckboxFromItem(RelativeLayout checkElement) {
		int qtdeView = checkElement.getChildCount();
		for (int i = 0; i < qtdeView; i++) {
			if (checkElement.getChildAt(i) instanceof CheckBox) {
				return ((CheckBox) checkElement.getChildAt(i));
			}
		}
		return null;
	}

}
