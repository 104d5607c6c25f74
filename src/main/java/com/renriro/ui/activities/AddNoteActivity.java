package com.renriro.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renriro.R;
import com.renriro.app.ZmActivity;

/****************************************************************************************************
 * AddNoteActivity
 * Edits the long text answer of a question. Started with extras "question" (the title) and "note"
 * (the current text); saving returns the edited text under "note" with RESULT_OK, back cancels.
 */
public class AddNoteActivity extends ZmActivity {
    private EditText etNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);
        setTitle(R.string.note_title);

        TextView tvQuestion = findViewById(R.id.tvNoteQuestion);
        etNote = findViewById(R.id.etNote);

        Intent intent = getIntent();
        tvQuestion.setText(intent.getStringExtra("question"));

        if (savedInstanceState == null) {
            CharSequence note = intent.getCharSequenceExtra("note");
            etNote.setText(note);
            etNote.setSelection(etNote.getText().length());
        }

        findViewById(R.id.btnSaveNote).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent data = new Intent();
                data.putExtra("note", etNote.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
