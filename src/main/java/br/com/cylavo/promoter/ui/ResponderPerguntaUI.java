/*
 * Shows one checklist question for an activity and records its answer. onCreate asks
 * ResponderPerguntaUIHelper for the question and any stored answer, and builds an input view that
 * matches the question's answer type. salvar later reads that same view back into a string and
 * hands non-empty values to the helper to persist. The save button calls validar, then the
 * helper's finalizar, and closes the screen with RESULT_OK. Date and time fields are filled by
 * picker dialogs: the field that was tapped is kept in viewSelecionada until the onDatePicked or
 * onTimePicked callback writes into it.
 */
package br.com.cylavo.promoter.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.fragment.CustomDateTimePicker;
import br.com.cylavo.promoter.fragment.DatePickerFragment;
import br.com.cylavo.promoter.fragment.TimePickerFragment;
import br.com.cylavo.promoter.helper.ResponderPerguntaUIHelper;
import br.com.cylavo.promoter.model.Atividade;
import br.com.cylavo.promoter.model.ExecucaoModeloChecklistAtividade;
import br.com.cylavo.promoter.model.OpcaoPergunta;
import br.com.cylavo.promoter.model.Pergunta;
import br.com.cylavo.promoter.model.Resposta;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Implements the date and time picker callbacks so that DatePickerFragment and TimePickerFragment
 * can report back to this activity.
 */
public class ResponderPerguntaUI extends AppCompatActivity implements
		OnDatePicked, OnTimePicked {
	private Atividade atividade;
	/**
	 * Pairs the question with its stored answer and with the view that collects it; both onCreate
	 * and salvar rely on that view matching the question type.
	 */
	private Resposta resposta = null;
	private Button btSalvar;
	/**
	 * Rebuilt on every validar call, and read by the save button only when validation fails.
	 */
	private StringBuffer erros;
	/**
	 * The EditText whose click opened the date or time picker; the picker callbacks write into it.
	 */
	private View viewSelecionada;
	private ResponderPerguntaUIHelper responderPerguntaUIHelper;
	private CustomDateTimePicker customDateTimePicker;
	/**
	 * Kept as a field because the picker's anonymous listener must write the chosen date and time
	 * back into it.
	 */
	private EditText edtDateTime;

	/**
	 * Builds the question card inside the layout's container, wires the save button, and hides
	 * that button for an activity that is already executed.
	 */
	@SuppressLint("ResourceType") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PromoterLog.log(this, getClass().getName(),"onCreate iniciado", false);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.responder_pergunta_ui);

		this.responderPerguntaUIHelper = new ResponderPerguntaUIHelper(this);
		
		// On recreation the activity and answer come from the saved bundle; on a fresh start, the
		// activity comes from the launching intent's "ATIVIDADE" extra.
		if (savedInstanceState != null) {
			if(savedInstanceState.containsKey("ATIVIDADE"))
				atividade = (Atividade)savedInstanceState.getSerializable("ATIVIDADE");
			if(savedInstanceState.containsKey("RESPOSTA"))
				resposta = (Resposta)savedInstanceState.getSerializable("RESPOSTA");
		} else {
			atividade = (Atividade)getIntent().getSerializableExtra("ATIVIDADE");
		}

		try {
			LinearLayout llPergunta, llChecklist;
			llChecklist = (LinearLayout) findViewById(R.id.responder_pergunta_ui_perguntas);
			// With no question, no card is built and resposta stays as it was restored, so the
			// save button only validates and finalizes.
			Pergunta pergunta = responderPerguntaUIHelper.getPergunta(atividade);
			if(pergunta != null){
				// A fresh Resposta is created here, and its stored value comes from the helper
				// rather than from the bundle.
				resposta = new Resposta();
				resposta.setPergunta(pergunta);
				if(resposta.getExecucaoModeloChecklistAtividade() == null){
					resposta.setExecucaoModeloChecklistAtividade(responderPerguntaUIHelper.getExecucaoModeloChecklist(atividade, pergunta));
				}
				LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Top and bottom margins only, so stacked cards are separated vertically.
				mlp.setMargins(0, (int)getResources().getDimension(R.dimen.margin_3dip), 0, (int)getResources().getDimension(R.dimen.margin_3dip));
				// Converts 3dp to pixels and rounds to the nearest pixel, e.g. density 2.0 gives
				// 3*2.0+0.5=6.5, which becomes 6px.
				int paddingDp = (int) (3 * getResources().getDisplayMetrics().density + 0.5f);

				llPergunta = new LinearLayout(this);
				llPergunta.setOrientation(LinearLayout.VERTICAL);
				llPergunta.setBackgroundResource(R.drawable.rounded_corners_white);
				llPergunta.setLayoutParams(mlp);
				llPergunta.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);

				TextView tvDescricao = new TextView(this);
				tvDescricao.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				// A leading "* " marks a required question, which is the same flag validar checks.
				tvDescricao.setText((pergunta.getObrigatorio() ? "* ":"") + pergunta.getDescricao());
				llPergunta.addView(tvDescricao);

				switch (pergunta.getTipoCampoResposta()) {
				case CHECKBOX:
					try {
						List<OpcaoPergunta> listaOpcaoPergunta = responderPerguntaUIHelper.getListaOpcaoPergunta(pergunta);
						// Sorting applies OpcaoPergunta's own ordering, so options appear in the
						// same order each time.
						Collections.sort(listaOpcaoPergunta);
						CheckBoxGroup checkBoxGroup = new CheckBoxGroup(this);
						for (OpcaoPergunta opcaoPergunta : listaOpcaoPergunta) {
							// Prefixing the stored value with ";" means every id is matched whole:
							// for "3;17;", the string ";3;17;" contains ";17;" but not ";7;", so
							// option 7 stays unchecked.
							if(resposta.getExecucaoModeloChecklistAtividade() != null){
								// o valor guarda os ids marcados, cada um seguido de ';'
								checkBoxGroup.addCheckBox(opcaoPergunta, (";" + resposta.getExecucaoModeloChecklistAtividade().getValor()).contains(";" + opcaoPergunta.getId() + ";"), null);
							}else{
								checkBoxGroup.addCheckBox(opcaoPergunta, false, null);
							}
						}
						resposta.setView(checkBoxGroup);
						llPergunta.addView(checkBoxGroup);
					} catch (Exception e) {
						Main.handleException(e);
						// On failure no view is set on resposta, so salvar later finds a null view
						// for this question and stores nothing.
						UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_recuperar_opcoes_pergunta)+ ":"+ e.getMessage(),null,null,null).show();
					}
					break;
				case DATE:
					EditText edtDate = new EditText(this);
					edtDate.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					edtDate.setInputType(InputType.TYPE_DATETIME_VARIATION_DATE);
					edtDate.setTextAppearance(this, R.style.App_EditTextStyle);
					// Not focusable, so the keyboard never opens and the text can only come from
					// the date picker opened on click.
					edtDate.setFocusable(false);
					edtDate.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDatePickerDialog(v);
						}
					});
					resposta.setView(edtDate);
					if(resposta.getExecucaoModeloChecklistAtividade() != null){
						edtDate.setText(resposta.getExecucaoModeloChecklistAtividade().getValor());
					}
					llPergunta.addView(edtDate);
					break;
				case DATA_TIME:
					edtDateTime = new EditText(this);
					edtDateTime.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					edtDateTime.setInputType(InputType.TYPE_CLASS_DATETIME);
					edtDateTime.setTextAppearance(this, R.style.App_EditTextStyle);
					edtDateTime.setFocusable(false);
					edtDateTime.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The picker always opens at the current date and time, not at the
							// value already in the field, and writes back as "dd/MM/yyyy HH:mm".
							customDateTimePicker = new CustomDateTimePicker(ResponderPerguntaUI.this, new CustomDateTimePicker.ICustomDateTimeListener() {
								public void onSet(Dialog dialog, Calendar calendarSelected, Date dateSelected, int year, String monthFullName, String monthShortName, int monthNumber, int date, String weekDayFullName, String weekDayShortName, int hour24, int hour12, int min, int sec, String ampm) {
									edtDateTime.setText(Utils.formatarDate(dateSelected, "dd/MM/yyyy HH:mm"));
								}
								public void onCancel() {
								}
							});
							customDateTimePicker.set24HourFormat(true);
							customDateTimePicker.setDate(Calendar.getInstance());
							customDateTimePicker.showDialog();
						}
					});
					resposta.setView(edtDateTime);
					if(resposta.getExecucaoModeloChecklistAtividade() != null){
						edtDateTime.setText(resposta.getExecucaoModeloChecklistAtividade().getValor());
					}
					llPergunta.addView(edtDateTime);
					break;
				case DOUBLE:
					EditText edtValor = new EditText(this);
					edtValor.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					// Decimal number keyboard; the text is stored exactly as typed, without
					// parsing.
					edtValor.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
					edtValor.setTextAppearance(this, R.style.App_EditTextStyle);
					resposta.setView(edtValor);
					if(resposta.getExecucaoModeloChecklistAtividade() != null){
						edtValor.setText(resposta.getExecucaoModeloChecklistAtividade().getValor());
					}
					llPergunta.addView(edtValor);
					break;
				case INTEGER:
					EditText edtValor2 = new EditText(this);
					edtValor2.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					// Signed whole-number keyboard; like the other text fields, the value is kept
					// as a string.
					edtValor2.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
					edtValor2.setTextAppearance(this, R.style.App_EditTextStyle);

					resposta.setView(edtValor2);

					if(resposta.getExecucaoModeloChecklistAtividade() != null){
						edtValor2.setText(resposta.getExecucaoModeloChecklistAtividade().getValor());
					}
					llPergunta.addView(edtValor2);
					break;
				case RADIOBUTTON:
					try {
						RadioGroup rgRespostas = new RadioGroup(this);
						rgRespostas.setOrientation(RadioGroup.VERTICAL);

						List<OpcaoPergunta> listaOpcaoPergunta = responderPerguntaUIHelper.getListaOpcaoPergunta(pergunta);
						Collections.sort(listaOpcaoPergunta);
						for (OpcaoPergunta opcaoPergunta : listaOpcaoPergunta) {
							RadioButton rb = new RadioButton(this);
							// The option id is used as the view id, so getCheckedRadioButtonId in
							// salvar yields that id, which is then stored as the value.
							rb.setId(opcaoPergunta.getId());
							// Options that carry points show them after the description, e.g. "Yes
							// (10 pontos)" when the str_pontos string is "pontos".
							rb.setText(opcaoPergunta.getDescricao() + (opcaoPergunta.getPontos() != null ? " (" + opcaoPergunta.getPontos() + " " + getString(R.string.str_pontos)+")":""));
							rb.setLayoutParams(new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
							rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
							// A stored value is matched against the option id as a string, e.g.
							// "5" checks the option whose id is 5.
							if(resposta.getExecucaoModeloChecklistAtividade() != null && (resposta.getExecucaoModeloChecklistAtividade().getValor().equals(String.valueOf(opcaoPergunta.getId())))){
								rb.setChecked(true);
							}
							rgRespostas.addView(rb);
						}
						resposta.setView(rgRespostas);
						llPergunta.addView(rgRespostas);
					} catch (Exception e) {
						Main.handleException(e);
						UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_recuperar_opcoes_pergunta)+ ":"+ e.getMessage(),null,null,null).show();
					}
					break;
				case TIME:
					EditText edtTime = new EditText(this);
					edtTime.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					// Not focusable, so input comes only from the time picker, which writes
					// "HH:MM".
					edtTime.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_DATETIME_VARIATION_TIME);
					edtTime.setTextAppearance(this, R.style.App_EditTextStyle);
					edtTime.setFocusable(false);
					edtTime.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showTimePickerDialog(v);
						}
					});
					resposta.setView(edtTime);
					if(resposta.getExecucaoModeloChecklistAtividade() != null){
						edtTime.setText(resposta.getExecucaoModeloChecklistAtividade().getValor());
					}
					llPergunta.addView(edtTime);
					break;
				case STRING:
					EditText edtString = new EditText(this);
					edtString.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					// Free text that can wrap to several lines.
					edtString.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
					edtString.setTextAppearance(this, R.style.App_EditTextStyle);
					resposta.setView(edtString);
					if(resposta.getExecucaoModeloChecklistAtividade() != null){
						edtString.setText(resposta.getExecucaoModeloChecklistAtividade().getValor());
					}
					llPergunta.addView(edtString);
					break;
				case TRUE_FALSE:
					RadioGroup rgTrueFalse = new RadioGroup(this);
					rgTrueFalse.setOrientation(RadioGroup.HORIZONTAL);

					RadioButton rbSim = new RadioButton(this);
					// Ids 1 and 0 become the stored values "1" and "0" once salvar reads the
					// checked id.
					rbSim.setId(1);
					rbSim.setText(getString(R.string.str_sim));
					rbSim.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));

					RadioButton rbNao= new RadioButton(this);
					rbNao.setId(0);
					rbNao.setText(getString(R.string.str_nao));
					rbNao.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					rgTrueFalse.addView(rbSim);
					rgTrueFalse.addView(rbNao);
					resposta.setView(rgTrueFalse);
					if(resposta.getExecucaoModeloChecklistAtividade() != null){
						// Any value other than "1" or "0", including "-1" for no choice, leaves
						// both buttons unchecked.
						if(resposta.getExecucaoModeloChecklistAtividade().getValor().equals("1")){
							rbSim.setChecked(true);
							rbNao.setChecked(false);
						}else if(resposta.getExecucaoModeloChecklistAtividade().getValor().equals("0")){
							rbNao.setChecked(true);
						}
					}
					llPergunta.addView(rgTrueFalse);
					break;
				default:
					break;
				}

				// The card is only added after its input has been built; an exception before this
				// line leaves the container empty and shows the error dialog.
				llChecklist.addView(llPergunta);
			}
		} catch (Exception e) {
			Main.handleException(e);
			UIUtils.createAlertDialog(this, TipoAlerta.ERRO, getString(R.string.erro_montar_checklist)+": "+e.getMessage(),null,null,null).show();
		}
		btSalvar = (Button) findViewById(R.id.responder_pergunta_ui_bt_salvar);
		btSalvar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If finalizar returns false, the screen stays open and this code shows no
				// message.
				if (validar()) {
					if (responderPerguntaUIHelper.finalizar(atividade)) {
						// finalizar a tela com "OK"
						ResponderPerguntaUI.this.setResult(RESULT_OK);
						ResponderPerguntaUI.this.finish();
					}
				} else {
					UIUtils.createAlertDialog(ResponderPerguntaUI.this, TipoAlerta.ERRO, erros.toString(), null, null, null).show();
				}
			}
			});
		if(atividade.getExecutado())
			btSalvar.setVisibility(View.GONE);

		PromoterLog.log(ResponderPerguntaUI.this, getClass().getName(), "onCreate finalizado", false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		PromoterLog.log(this, getClass().getName(), "onSaveInstanceState iniciado", false);
		super.onSaveInstanceState(outState);
		// The activity and answer are stored under the same keys that onCreate reads back.
		if (atividade != null) outState.putSerializable("ATIVIDADE", atividade);
		if (resposta != null) outState.putSerializable("RESPOSTA", resposta);
		
		// Persists whatever is currently on screen, because onCreate rebuilds the answer and
		// reloads its value through the helper.
		salvar();

		PromoterLog.log(this, getClass().getName(), "onSaveInstanceState finalizado", false);
	}

	@Override
	protected void onResume() {
		PromoterLog.log(this, getClass().getName(), "onResume iniciado", false);
		super.onResume();
		// Runs each time the screen returns to the foreground, not only on first display.
		Utils.validarDataHoraAutomatica(ResponderPerguntaUI.this);
		PromoterLog.log(this, getClass().getName(), "onResume finalizado", false);
	}
	
	@Override
	protected void onRestart() {
		PromoterLog.log(this, getClass().getName(), "onRestart iniciado", false);
		super.onRestart();
		// Paired with close in onStop, so the helper can be used again when the activity comes
		// back from being stopped.
		responderPerguntaUIHelper.openDB(this);
		PromoterLog.log(this, getClass().getName(), "onRestart finalizado", false);
	}
	
	@Override
	protected void onStop() {
		PromoterLog.log(this, getClass().getName(), "onStop iniciado", false);
		super.onStop();
		responderPerguntaUIHelper.close();
		PromoterLog.log(this, getClass().getName(), "onStop finalizado", false);
	}

	@Override
	public void onDatePicked(Date date) {
		PromoterLog.log(ResponderPerguntaUI.this, getClass().getName(), "onCreate onDatePicked", false);
		if(viewSelecionada instanceof EditText)
			((EditText)viewSelecionada).setText(Utils.formatarDate(date, "dd/MM/yyyy"));
		PromoterLog.log(ResponderPerguntaUI.this, getClass().getName(), "onDatePicked finalizado", false);
	}

	public void showDatePickerDialog(View v) {
		DialogFragment newFragment;
		// Records the target before the dialog opens, because onDatePicked receives only the date
		// and not the view.
		viewSelecionada = v;
		newFragment = new DatePickerFragment(ResponderPerguntaUI.this, getString(R.string.str_selecione_data));
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	public void showTimePickerDialog(View v) {
		// Records the target field for onTimePicked, in the same way as for dates.
		viewSelecionada = v;
		DialogFragment newFragment = new TimePickerFragment(ResponderPerguntaUI.this);
		newFragment.show(getSupportFragmentManager(), "timePicker");
	}

	@Override
	public void onTimePicked(Time time) {
		PromoterLog.log(ResponderPerguntaUI.this, getClass().getName(), "onTimePicked iniciado", false);
		if(viewSelecionada instanceof EditText)
			((EditText)viewSelecionada).setText(time.format("%H:%M"));
		PromoterLog.log(ResponderPerguntaUI.this, getClass().getName(), "onTimePicked finalizado", false);
	}

	/**
	 * Saves first so the check sees what is on screen. Only a required question with no value, an
	 * empty value or "-1" fails, leaving its message in erros for the save button to show.
	 */
	public boolean validar(){
		// Without a question (resposta null), nothing is checked and the result is true.
		boolean valido = false;

		salvar(); //salva a que esta na tela para validar

		erros = new StringBuffer();
		// "-1" is what an unchecked RadioGroup yields through getCheckedRadioButtonId, so an
		// unanswered radio or yes/no question counts as empty; for a checkbox question, no boxes
		// checked gives "".
		if(resposta != null && resposta.getPergunta().getObrigatorio() && (resposta.getExecucaoModeloChecklistAtividade() == null || resposta.getExecucaoModeloChecklistAtividade().getValor().equals("") || resposta.getExecucaoModeloChecklistAtividade().getValor().equals("-1"))){
			erros.append(getString(R.string.erro_resposta_obrigatoria, resposta.getPergunta().getDescricao())).append("\n\n");
		}else
			valido = true;

		return valido;
	}

	/**
	 * Copies the on-screen input into the answer's value and persists it through the helper;
	 * called from validar and onSaveInstanceState.
	 */
	private void salvar(){
		if(resposta == null) return;
		if(resposta.getExecucaoModeloChecklistAtividade() == null){
			resposta.setExecucaoModeloChecklistAtividade(new ExecucaoModeloChecklistAtividade());
		}
		// The activity and question are set on every call, so even a new value object carries both
		// before it is persisted.
		resposta.getExecucaoModeloChecklistAtividade().setAtividade(atividade);
		resposta.getExecucaoModeloChecklistAtividade().setPergunta(resposta.getPergunta());

		switch (resposta.getPergunta().getTipoCampoResposta()) {
		case CHECKBOX:
			// The cast holds because onCreate stores a CheckBoxGroup for this type; the view is
			// null when loading the options failed.
			CheckBoxGroup checkBoxGroup = (CheckBoxGroup)resposta.getView();
			if(checkBoxGroup == null) break;
			List<Integer> itens = checkBoxGroup.getCheckedItems();
			StringBuffer valor = new StringBuffer();
			// Each checked id is followed by ";", e.g. ids 3 and 17 become "3;17;", the same
			// format onCreate reads back.
			for (Integer item : itens) {
				valor.append(item).append(";");
			}
			resposta.getExecucaoModeloChecklistAtividade().setValor(valor.toString());
			break;
		case DATE:
			EditText edtData = (EditText)resposta.getView();
			if(edtData != null)
				resposta.getExecucaoModeloChecklistAtividade().setValor(edtData.getText().toString());
			break;
		case DATA_TIME:
			EditText edtDataTime = (EditText)resposta.getView();
			if(edtDataTime != null)
				resposta.getExecucaoModeloChecklistAtividade().setValor(edtDataTime.getText().toString());
			break;
		case DOUBLE:
			EditText edtDouble = (EditText)resposta.getView();
			if(edtDouble != null)
				resposta.getExecucaoModeloChecklistAtividade().setValor(edtDouble.getText().toString());
			break;
		case INTEGER:
			EditText edtNumero = (EditText)resposta.getView();
			if(edtNumero != null)
				resposta.getExecucaoModeloChecklistAtividade().setValor(edtNumero.getText().toString());
			break;
		case RADIOBUTTON:
			RadioGroup rbRespostas = (RadioGroup)resposta.getView();
			if(rbRespostas != null)
				resposta.getExecucaoModeloChecklistAtividade().setValor(String.valueOf(rbRespostas.getCheckedRadioButtonId()));
			break;
		case TIME:
			EditText edtTime = (EditText)resposta.getView();
			if(edtTime != null)
				resposta.getExecucaoModeloChecklistAtividade().setValor(edtTime.getText().toString());
			break;
		case STRING:
			EditText edtString = (EditText)resposta.getView();
			if(edtString != null)
				resposta.getExecucaoModeloChecklistAtividade().setValor(edtString.getText().toString());
			break;
		case TRUE_FALSE:
			RadioGroup rgTrueFalse = (RadioGroup)resposta.getView();
			if(rgTrueFalse != null)
				resposta.getExecucaoModeloChecklistAtividade().setValor(String.valueOf(rgTrueFalse.getCheckedRadioButtonId()));
			break;
		}

		// Blank values and "-1" are not handed to the helper, so an unanswered question adds
		// nothing through this call.
		if(resposta.getExecucaoModeloChecklistAtividade().getValor() != null && !resposta.getExecucaoModeloChecklistAtividade().getValor().trim().equals("") && !resposta.getExecucaoModeloChecklistAtividade().getValor().trim().equals("-1"))
			responderPerguntaUIHelper.salvar(resposta.getExecucaoModeloChecklistAtividade());
	}
}
