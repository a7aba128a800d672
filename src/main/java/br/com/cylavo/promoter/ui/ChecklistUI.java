/*
 * Builds a checklist form at runtime, with one card per question and an input widget chosen by the
 * question's answer type, prefilled from a restored or stored answer. The shared respostas list
 * ties each question to its widget and its ExecucaoChecklist record: onCreate fills it, and
 * salvarRespostas reads every widget back into the records and persists the filled ones through
 * ChecklistUIHelper. The save button persists, then checks required questions, then either
 * finishes with RESULT_OK or shows the collected errors. The helper's database is closed in onStop
 * and reopened in onRestart, and bancoFechado tells onSaveInstanceState whether it must reopen it
 * for a moment.
 */
package br.com.cylavo.promoter.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import br.com.cylavo.promoter.Main;
import br.com.cylavo.promoter.PromoterLog;
import br.com.cylavo.promoter.enuns.TipoAlerta;
import br.com.cylavo.promoter.fragment.CustomDateTimePicker;
import br.com.cylavo.promoter.fragment.DatePickerFragment;
import br.com.cylavo.promoter.fragment.TimePickerFragment;
import br.com.cylavo.promoter.helper.ChecklistUIHelper;
import br.com.cylavo.promoter.model.Checklist;
import br.com.cylavo.promoter.model.ChecklistPergunta;
import br.com.cylavo.promoter.model.ExecucaoChecklist;
import br.com.cylavo.promoter.model.OpcaoPergunta;
import br.com.cylavo.promoter.model.Resposta;
import br.com.cylavo.promoter.utils.UIUtils;
import br.com.cylavo.promoter.utils.Utils;
import br.com.cylavo.promoterandroid.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class ChecklistUI extends AppCompatActivity implements OnDatePicked, OnTimePicked {
    /**
     * The date or time field the user last tapped. showDatePickerDialog and showTimePickerDialog
     * set it before opening a picker, and onDatePicked and onTimePicked write the picked value
     * into it, so one pair of callbacks serves any number of fields.
     */
    private View viewSelecionada;
    /**
     * Built in onCreate and used for every database read and write here. It is closed by onStop
     * and reopened by onRestart.
     */
    private ChecklistUIHelper checklistUIHelper;
    private Checklist checklist;
    /**
     * One Resposta per question, in the sorted question order. Each holds the question, the widget
     * built for it and its ExecucaoChecklist record. It is saved in the state Bundle, and on
     * restore it is matched to the questions by index.
     */
    private List<Resposta> respostas;
    private Button btSalvar;
    /**
     * Replaced by a new picker on each tap of a date-time field, so it only refers to the dialog
     * most recently opened.
     */
    private CustomDateTimePicker customDateTimePicker;
    /**
     * Overwritten for each DATA_TIME question, so after onCreate it holds only the last such
     * field. The click listener uses the tapped view, not this field.
     */
    private EditText edtDateTime;
    /**
     * Rebuilt by each salvarChecklist call. The save button shows its text in the error dialog
     * when validation fails.
     */
    private StringBuffer erros;
    /**
     * True from onStop until onRestart, which is the time the helper's database is closed.
     */
    private boolean bancoFechado;


    /**
     * Restores the checklist and its answers from the Bundle, or takes the checklist from the
     * launching Intent. It then reloads and sorts the questions, builds one card per question, and
     * wires the save button. An exception while building the cards stops the loop and shows an
     * error dialog. The cards already added stay on screen.
     */
    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromoterLog.log(this, getClass().getName(), "onCreate iniciado", false);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.check_list_ui);

        checklistUIHelper = new ChecklistUIHelper(this);
        respostas = new ArrayList<Resposta>();

        // After a recreation, both the checklist and the answers typed so far come from the Bundle
        // that onSaveInstanceState filled. On a fresh start, only the checklist is read, from the
        // Intent extra with the same key.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("CHECKLIST")) {
                checklist = (Checklist) savedInstanceState.getSerializable("CHECKLIST");
            }
            if (savedInstanceState.containsKey("RESPOSTA")) {
                respostas = (List<Resposta>) savedInstanceState.getSerializable("RESPOSTA");
            }
        } else {
            // With no CHECKLIST extra this is null, and the dereference below throws inside the
            // try, which shows the erro_montar_checklist dialog.
            checklist = (Checklist) getIntent().getSerializableExtra("CHECKLIST");
        }

        try {
            LinearLayout layoutPergunta;

            LinearLayout viewPergunta = (LinearLayout) findViewById(R.id.checklist_ui_perguntas);

            // Questions are always reloaded through the helper, even after a restore, so the list
            // carried in the serialized checklist is replaced.
            this.checklist.setChecklistPerguntas(checklistUIHelper.getListaChecklistPergunta(checklist));

            // Sorting by ChecklistPergunta's natural order gives the same sequence on each
            // creation, which the index-based reuse of restored answers relies on.
            Collections.sort(checklist.getChecklistPerguntas());

            // respostas starts empty here and gets one entry per question, so inside the loop its
            // size is the index of the current question. For example, while the third question is
            // built, size() is 2 and the restored element at index 2 is checked.
            List<Resposta> respostasRestauradas = respostas;
            respostas = new ArrayList<Resposta>();

            for (ChecklistPergunta checklistPergunta : this.checklist.getChecklistPerguntas()) {
                Resposta resposta = new Resposta();
                resposta.setPergunta(checklistPergunta.getPergunta());
                // A restored answer is reused by position, since the questions keep the same order.
                if (respostas.size() < respostasRestauradas.size() && respostasRestauradas.get(respostas.size()).getExecucaoChecklist() != null && respostasRestauradas.get(respostas.size()).getExecucaoChecklist().getValor() != null) {
                    resposta.setExecucaoChecklist(respostasRestauradas.get(respostas.size()).getExecucaoChecklist());
                }

                // When nothing usable was restored, the stored answer for this checklist and
                // question is asked from the helper. It may still be null, and then every widget
                // below starts empty.
                if (resposta.getExecucaoChecklist() == null) {
                    resposta.setExecucaoChecklist(checklistUIHelper.getExecucaoChecklist(checklist, checklistPergunta.getPergunta()));
                }

                //Monta o layout que faz o papel de item da tela
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Gives each card the margin_3dip dimension above and below, so stacked cards are
                // spaced apart.
                params.setMargins(0, (int) getResources().getDimension(R.dimen.margin_3dip), 0, (int) getResources().getDimension(R.dimen.margin_3dip));

                // Set padding in dp.
                float d = getResources().getDisplayMetrics().density;
                // Converts 3dp to pixels and rounds to nearest. With density 2.0, 3 * 2.0 + 0.5 =
                // 6.5 truncates to 6 px. With density 1.5, 4.5 + 0.5 = 5.0 gives 5 px.
                int padding3dp = (int) (3 * d + 0.5f);

                //Layout que sera adicionado a view principal
                layoutPergunta = new LinearLayout(this);
                layoutPergunta.setOrientation(LinearLayout.VERTICAL);
                layoutPergunta.setBackgroundResource(R.drawable.rounded_corners_white);
                layoutPergunta.setLayoutParams(params);
                layoutPergunta.setPadding(padding3dp, padding3dp, padding3dp, padding3dp);

                TextView textPergunta = new TextView(this);
                textPergunta.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // An asterisk before the text marks a required question, which salvarChecklist
                // then checks.
                textPergunta.setText((checklistPergunta.getPergunta().getObrigatorio() ? "* " : "") + checklistPergunta.getPergunta().getDescricao());
                layoutPergunta.addView(textPergunta);

                //Seta o tipo de entrada conforme a opção do banco de dados
                switch (checklistPergunta.getPergunta().getTipoCampoResposta()) {
                    case STRING:
                        EditText editText = new EditText(this);
                        editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        // Multi-line free text. The saved value is the raw text.
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                        editText.setTextAppearance(this, R.style.App_EditTextStyle);
                        resposta.setView(editText);
                        if (resposta.getExecucaoChecklist() != null) {
                            editText.setText(resposta.getExecucaoChecklist().getValor());
                        }
                        layoutPergunta.addView(editText);
                        break;

                    case INTEGER:
                        EditText editTextInteger = new EditText(this);
                        editTextInteger.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        // Numeric keyboard that allows a minus sign. The value is still stored as
                        // the typed text.
                        editTextInteger.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                        editTextInteger.setTextAppearance(this, R.style.App_EditTextStyle);
                        resposta.setView(editTextInteger);
                        if (resposta.getExecucaoChecklist() != null) {
                            editTextInteger.setText(resposta.getExecucaoChecklist().getValor());
                        }
                        layoutPergunta.addView(editTextInteger);
                        break;

                    case DOUBLE:
                        EditText editTextDouble = new EditText(this);
                        editTextDouble.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        // Numeric keyboard with a decimal point but no sign flag.
                        editTextDouble.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        editTextDouble.setTextAppearance(this, R.style.App_EditTextStyle);
                        resposta.setView(editTextDouble);
                        if (resposta.getExecucaoChecklist() != null) {
                            editTextDouble.setText(resposta.getExecucaoChecklist().getValor());
                        }
                        layoutPergunta.addView(editTextDouble);
                        break;

                    case DATE:
                        EditText editTextDate = new EditText(this);
                        editTextDate.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        editTextDate.setInputType(InputType.TYPE_DATETIME_VARIATION_DATE);
                        editTextDate.setTextAppearance(this, R.style.App_EditTextStyle);
                        // Not focusable, so the field cannot be typed into. Its text only changes
                        // through the date picker opened by the click listener.
                        editTextDate.setFocusable(false);
                        editTextDate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDatePickerDialog(v);
                            }
                        });
                        resposta.setView(editTextDate);
                        if (resposta.getExecucaoChecklist() != null) {
                            editTextDate.setText(resposta.getExecucaoChecklist().getValor());
                        }
                        layoutPergunta.addView(editTextDate);
                        break;

                    case TIME:
                        EditText editTextTime = new EditText(this);
                        editTextTime.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        // Not focusable, like the date field. A tap opens the time picker, whose
                        // result onTimePicked writes as HH:MM.
                        editTextTime.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_DATETIME_VARIATION_TIME);
                        editTextTime.setTextAppearance(this, R.style.App_EditTextStyle);
                        editTextTime.setFocusable(false);
                        editTextTime.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showTimePickerDialog(v);
                            }
                        });
                        resposta.setView(editTextTime);
                        if (resposta.getExecucaoChecklist() != null) {
                            editTextTime.setText(resposta.getExecucaoChecklist().getValor());
                        }
                        layoutPergunta.addView(editTextTime);
                        break;

                    // Not focusable. A tap opens a combined date and time dialog, and the chosen
                    // moment is written into the tapped field.
                    case DATA_TIME:
                        edtDateTime = new EditText(this);
                        edtDateTime.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        edtDateTime.setInputType(InputType.TYPE_CLASS_DATETIME);
                        edtDateTime.setTextAppearance(this, R.style.App_EditTextStyle);
                        edtDateTime.setFocusable(false);
                        edtDateTime.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Preenche o campo clicado, não o último criado
                                final EditText campoSelecionado = (EditText) v;
                                // A new picker is created on every tap. It opens at the current
                                // time in 24-hour mode, and cancelling leaves the field's text
                                // unchanged.
                                customDateTimePicker = new CustomDateTimePicker(ChecklistUI.this,
                                        new CustomDateTimePicker.ICustomDateTimeListener() {

                                            @Override
                                            public void onSet(Dialog dialog, Calendar calendarSelected,
                                                              Date dateSelected, int year, String monthFullName, String monthShortName,
                                                              int monthNumber, int date, String weekDayFullName, String weekDayShortName,
                                                              int hour24, int hour12, int min, int sec, String AM_PM) {

                                                // Written in the pattern dd/MM/yyyy HH:mm, with day,
                                                // month, year, hour and minute zero-padded.
                                                campoSelecionado.setText(Utils.formatarDate(dateSelected, "dd/MM/yyyy HH:mm"));
                                            }

                                            @Override
                                            public void onCancel() {

                                            }
                                        });
                                /**
                                 * Pass Directly current time format it will return AM and PM if you set
                                 * false
                                 */
                                customDateTimePicker.set24HourFormat(true);
                                /**
                                 * Pass Directly current data and time to show when it pop up
                                 */
                                customDateTimePicker.setDate(Calendar.getInstance());
                                customDateTimePicker.showDialog();
                            }
                        });
                        resposta.setView(edtDateTime);
                        if (resposta.getExecucaoChecklist() != null) {
                            edtDateTime.setText(resposta.getExecucaoChecklist().getValor());
                        }
                        layoutPergunta.addView(edtDateTime);
                        break;

                    // One radio button per stored option, sorted by OpcaoPergunta's natural order.
                    // The saved value is the chosen option's id as text. If no option is chosen,
                    // the group reports -1, and salvarRespostas then skips saving it.
                    case RADIOBUTTON:
                        try {
                            RadioGroup radioGroup = new RadioGroup(this);
                            radioGroup.setOrientation(RadioGroup.VERTICAL);

                            //Recupera a lista de opcoes deste campo radio button
                            List<OpcaoPergunta> listaOpcaoPergunta = checklistUIHelper.getListaOpcaoPergunta(checklistPergunta.getPergunta());
                            Collections.sort(listaOpcaoPergunta);

                            //Cria uma opção para cada valor, marcando a já respondida
                            for (OpcaoPergunta opcaoPergunta : listaOpcaoPergunta) {
                                RadioButton rdbtn = new RadioButton(this);
                                // The option id becomes the button's view id, so
                                // getCheckedRadioButtonId in salvarRespostas returns that id
                                // directly.
                                rdbtn.setId(opcaoPergunta.getId());
                                rdbtn.setText(opcaoPergunta.getDescricao());
                                rdbtn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                rdbtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                // The stored value is matched as text, so an answer "12" checks
                                // the button of option 12.
                                if (resposta.getExecucaoChecklist() != null && resposta.getExecucaoChecklist().getValor().equals(String.valueOf(opcaoPergunta.getId()))) {
                                    rdbtn.setChecked(true);
                                }
                                radioGroup.addView(rdbtn);
                            }

                            resposta.setView(radioGroup);
                            layoutPergunta.addView(radioGroup);
                        } catch (Exception ex) {
                            Main.handleException(ex);
                            UIUtils.createAlertDialog(ChecklistUI.this, TipoAlerta.ERRO, getString(R.string.erro_recuperar_opcoes_pergunta) + ":" + ex.getMessage(), null, null, null).show();
                        }
                        break;

                    case TRUE_FALSE:
                        // Two fixed buttons with ids 1 for yes and 0 for no, laid out side by
                        // side. Their ids are what salvarRespostas stores, as "1" or "0".
                        RadioGroup trueFalseGroup = new RadioGroup(this);
                        trueFalseGroup.setOrientation(RadioGroup.HORIZONTAL);

                            RadioButton radioTrue = new RadioButton(this);
                            radioTrue.setId(1);
                            radioTrue.setText(getString(R.string.str_sim));
                            radioTrue.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                            RadioButton radioFalse = new RadioButton(this);
                            radioFalse.setId(0);
                            radioFalse.setText(getString(R.string.str_nao));
                            radioFalse.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                            trueFalseGroup.addView(radioTrue);
                            trueFalseGroup.addView(radioFalse);


                        resposta.setView(trueFalseGroup);
                        // A saved "1" checks yes and a saved "0" checks no. Any other value, or no
                        // record, leaves both unchecked, and the group then reports -1.
                        if (resposta.getExecucaoChecklist() != null && resposta.getExecucaoChecklist().getValor().equals("1")) {
                            radioTrue.setChecked(true);
                            radioFalse.setChecked(false);
                        } else if (resposta.getExecucaoChecklist() != null && "0".equals(resposta.getExecucaoChecklist().getValor())) {
                            radioFalse.setChecked(true);
                            radioTrue.setChecked(false);
                        }
                        layoutPergunta.addView(trueFalseGroup);
                        break;
                    // The options come from the same helper call as RADIOBUTTON. Here any number
                    // of them may be checked, and the result is saved as a list of ids.
                    case CHECKBOX:
                        try {
                            //Recupera a lista de opcoes deste campo checkbox
                            List<OpcaoPergunta> listaOpcaoPergunta = checklistUIHelper.getListaOpcaoPergunta(checklistPergunta.getPergunta());
                            Collections.sort(listaOpcaoPergunta);

                            // Each addCheckBox call gets the option, whether it starts checked and
                            // null as its last argument.
                            CheckBoxGroup checkBoxGroup = new CheckBoxGroup(ChecklistUI.this);

                            //Cria uma opção para cada valor, marcando as já respondidas
                            for (OpcaoPergunta opcaoPergunta : listaOpcaoPergunta) {
                                if (resposta.getExecucaoChecklist() != null) {
                                    // The saved value is the checked ids joined with ";", for
                                    // example "3;7;". An option is shown as checked when its id
                                    // is one of those ids.
                                    checkBoxGroup.addCheckBox(opcaoPergunta, Arrays.asList(resposta.getExecucaoChecklist().getValor().split("[;]")).contains(String.valueOf(opcaoPergunta.getId())), null);
                                } else {
                                    checkBoxGroup.addCheckBox(opcaoPergunta, false, null);
                                }
                            }

                            resposta.setView(checkBoxGroup);
                            layoutPergunta.addView(checkBoxGroup);
                        } catch (Exception ex) {
                            Main.handleException(ex);
                            UIUtils.createAlertDialog(ChecklistUI.this, TipoAlerta.ERRO, getString(R.string.erro_recuperar_opcoes_pergunta) + ":" + ex.getMessage(), null, null, null).show();
                        }
                        break;
                }

                // The answer is added even when the option list failed to load in the catch above.
                // In that case it has no view, and salvarRespostas skips null views.
                respostas.add(resposta);
                // The card is added to the scrolling container even when its widget failed to
                // load.
                viewPergunta.addView(layoutPergunta);
            }

        } catch (Exception ex) {
            // Any exception in the loop, including a missing checklist, ends the building of cards
            // here, and the message is shown with erro_montar_checklist.
            Main.handleException(ex);
            UIUtils.createAlertDialog(ChecklistUI.this, TipoAlerta.ERRO, getString(R.string.erro_montar_checklist) + ": " + ex.getMessage(), null, null, null).show();
        }

        // The answers are written to the database before the required-field check, so they stay
        // stored even when validation fails. Only when it passes does the helper finalize the
        // checklist and the activity return RESULT_OK.
        btSalvar = (Button) findViewById(R.id.checklist_ui_bt_salvar);
        btSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (salvarChecklist()) {
                    checklistUIHelper.finalizar(checklist);
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else {
                    // The dialog lists one message per required question left unanswered. Its
                    // button listener is empty, so closing the dialog keeps the form open.
                    UIUtils.createAlertDialog(ChecklistUI.this, TipoAlerta.ERRO, erros.toString(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, null, null).show();
                }
            }
        });

        PromoterLog.log(this, getClass().getName(), "onCreate finalizado", false);
    }

    /**
     * Before the activity can be destroyed, the current widget values are copied into the records
     * and persisted, and then put in the Bundle so onCreate can restore them. If onStop already
     * closed the database, it is reopened only for this save and closed again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        PromoterLog.log(this, getClass().getName(), "onSaveInstanceState iniciado", false);

        super.onSaveInstanceState(outState);

        if (checklist != null) {
            outState.putSerializable("CHECKLIST", checklist);
        }
        if (bancoFechado) {
            checklistUIHelper.openDB(this);
        }
        // Runs before the answers are put into the Bundle, so the saved list carries the values
        // now on screen and not those from the last save.
        salvarRespostas();
        if (bancoFechado) {
            checklistUIHelper.close();
        }
        if (respostas != null) {
            outState.putSerializable("RESPOSTA", (Serializable) respostas);
        }

        PromoterLog.log(this, getClass().getName(), "onSaveInstanceState finalizado", false);
    }

    @Override
    protected void onResume() {
        PromoterLog.log(this, getClass().getName(), "onResume iniciado", false);
        super.onResume();
        Utils.validarDataHoraAutomatica(this);
        PromoterLog.log(this, getClass().getName(), "onResume finalizado", false);
    }

    @Override
    protected void onRestart() {
        PromoterLog.log(this, getClass().getName(), "onRestart iniciado", false);
        super.onRestart();
        // Reopens the database that onStop closed, and clears the flag so onSaveInstanceState no
        // longer reopens it.
        checklistUIHelper.openDB(this);
        bancoFechado = false;
        PromoterLog.log(this, getClass().getName(), "onRestart finalizado", false);
    }

    @Override
    protected void onStop() {
        PromoterLog.log(this, getClass().getName(), "onStop iniciado", false);
        super.onStop();
        // Closes the helper's database while the activity is not visible. The flag lets
        // onSaveInstanceState, which can run after this, know that it must reopen it.
        checklistUIHelper.close();
        bancoFechado = true;
        PromoterLog.log(this, getClass().getName(), "onStop finalizado", false);
    }

    /**
     * Persists every answer, then returns false if any required question has no record or a value
     * that is null, empty or "-1". Each failure adds a message and a blank line to erros, which
     * the save button shows.
     */
    public boolean salvarChecklist() {
        boolean resumo = true;

        salvarRespostas();

        erros = new StringBuffer();
        for (Resposta respostaBusca : respostas) {
            // "-1" is what an unchecked RadioGroup gives, so a required radio or yes/no question
            // left unchecked fails here.
            if (respostaBusca.getPergunta().getObrigatorio() && (respostaBusca.getExecucaoChecklist() == null || respostaBusca.getExecucaoChecklist().getValor() == null || respostaBusca.getExecucaoChecklist().getValor().equals("") || respostaBusca.getExecucaoChecklist().getValor().equals("-1"))) {
                resumo = false;
                erros.append(getString(R.string.erro_resposta_obrigatoria, respostaBusca.getPergunta().getDescricao())).append("\n").append("\n");
            }
        }

        return resumo;
    }

    /**
     * For every answer, makes sure a record exists, links it to the checklist and the question,
     * copies the widget's current value into it by answer type, and persists it through the helper
     * when it is not blank and not "-1". A null view leaves the record's value as it was.
     */
    private void salvarRespostas() {
        for (Resposta respostaSalvar : respostas) {
            if (respostaSalvar.getExecucaoChecklist() == null) {
                respostaSalvar.setExecucaoChecklist(new ExecucaoChecklist());
            }

            // The checklist and question are set on every call, so a record created just above, or
            // one restored from the Bundle, is always tied to this checklist.
            respostaSalvar.getExecucaoChecklist().setChecklist(checklist);

            respostaSalvar.getExecucaoChecklist().setPergunta(respostaSalvar.getPergunta());

            switch (respostaSalvar.getPergunta().getTipoCampoResposta()) {

                case STRING:
                    EditText editText = (EditText) respostaSalvar.getView();
                    if (editText != null) {
                        respostaSalvar.getExecucaoChecklist().setValor(editText.getText().toString());
                    }
                    break;

                case INTEGER:
                    EditText editTextInteger = (EditText) respostaSalvar.getView();
                    if (editTextInteger != null) {
                        respostaSalvar.getExecucaoChecklist().setValor(editTextInteger.getText().toString());
                    }
                    break;

                case DOUBLE:
                    EditText editTextDouble = (EditText) respostaSalvar.getView();
                    if (editTextDouble != null) {
                        respostaSalvar.getExecucaoChecklist().setValor(editTextDouble.getText().toString());
                    }
                    break;

                case DATE:
                    EditText editTextDate = (EditText) respostaSalvar.getView();
                    if (editTextDate != null) {
                        respostaSalvar.getExecucaoChecklist().setValor(editTextDate.getText().toString());
                    }
                    break;

                case TIME:
                    EditText editTextTime = (EditText) respostaSalvar.getView();
                    if (editTextTime != null) {
                        respostaSalvar.getExecucaoChecklist().setValor(editTextTime.getText().toString());
                    }
                    break;

                case DATA_TIME:
                    EditText editTextDateTime = (EditText) respostaSalvar.getView();
                    if (editTextDateTime != null) {
                        respostaSalvar.getExecucaoChecklist().setValor(editTextDateTime.getText().toString());
                    }
                    break;

                case RADIOBUTTON:
                    RadioGroup radioGroup = (RadioGroup) respostaSalvar.getView();
                    if (radioGroup != null) {
                        // getCheckedRadioButtonId returns the checked option's id, or -1 when none
                        // is checked, so an unanswered group stores "-1".
                        respostaSalvar.getExecucaoChecklist().setValor(String.valueOf(radioGroup.getCheckedRadioButtonId()));
                    }
                    break;

                case TRUE_FALSE:
                    RadioGroup trueFalseGroup = (RadioGroup) respostaSalvar.getView();
                    if (trueFalseGroup != null) {
                        respostaSalvar.getExecucaoChecklist().setValor(String.valueOf(trueFalseGroup.getCheckedRadioButtonId()));
                    }
                    break;
                case CHECKBOX:
                    CheckBoxGroup checkBoxGroup = (CheckBoxGroup) respostaSalvar.getView();
                    if (checkBoxGroup != null) {
                        // Each checked id is followed by ";", so ids 5 and 9 become "5;9;". With
                        // nothing checked the value is "", which the check below does not persist.
                        List<Integer> checkedItems = checkBoxGroup.getCheckedItems();
                        StringBuffer sbCheckedItems = new StringBuffer();

                        for (Integer checkedItem : checkedItems) {
                            sbCheckedItems.append(checkedItem).append(";");
                        }

                        respostaSalvar.getExecucaoChecklist().setValor(sbCheckedItems.toString());
                    }

                    break;
            }
            // Salva somente se o campo estiver preenchido
            if (respostaSalvar.getExecucaoChecklist().getValor() != null && !respostaSalvar.getExecucaoChecklist().getValor().trim().equals("") && !respostaSalvar.getExecucaoChecklist().getValor().trim().equals("-1")) {
                checklistUIHelper.salvar(respostaSalvar.getExecucaoChecklist());
            }
        }
    }

    @Override
    public void onDatePicked(Date date) {
        PromoterLog.log(this, getClass().getName(), "onDatePicked iniciado", false);

        // Writes the date as dd/MM/yyyy into the field that opened the picker. If no field was
        // tapped yet, viewSelecionada is null and nothing is written.
        if (viewSelecionada instanceof EditText) {
            ((EditText) viewSelecionada).setText(Utils.formatarDate(date, "dd/MM/yyyy"));
        }

        PromoterLog.log(this, getClass().getName(), "onDatePicked finalizado", false);
    }

    public void showDatePickerDialog(View v) {
        this.viewSelecionada = v;
        // The activity is passed to the fragment, and the picked date comes back through
        // onDatePicked, which fills viewSelecionada.
        new DatePickerFragment(this, getString(R.string.str_selecione_data)).show(getSupportFragmentManager(), "datePicker");
    }

    public void showTimePickerDialog(View v) {
        this.viewSelecionada = v;
        // The picked time comes back through onTimePicked, which writes it into viewSelecionada.
        new TimePickerFragment(this).show(getSupportFragmentManager(), "timePicker");
    }

    @Override
    public void onTimePicked(Time time) {
        PromoterLog.log(this, getClass().getName(), "onTimePicked iniciado", false);

        if (viewSelecionada instanceof EditText) {
            ((EditText) viewSelecionada).setText(time.format("%H:%M"));
        }

        PromoterLog.log(this, getClass().getName(), "onTimePicked finalizado", false);
    }
}
