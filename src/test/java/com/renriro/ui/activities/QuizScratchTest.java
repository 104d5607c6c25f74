package com.renriro.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import org.robolectric.RuntimeEnvironment;

import com.brarinix.zoemob.api.db.FormSchema;
import com.brarinix.zoemob.api.db.ListItem;
import com.brarinix.zoemob.api.db.LocationRecord;
import com.brarinix.zoemob.api.form.FormRepository;
import com.brarinix.zoemob.api.form.QuizManagerFactory;
import com.brarinix.zoemob.api.location.LocationManagerFactory;
import com.brarinix.zoemob.api.settings.SettingsFactory;
import com.llollox.androidtoggleswitch.widgets.ToggleSwitch;
import com.renriro.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class QuizScratchTest {
    private static JSONObject q(int id, String a, String b, String status) throws Exception {
        JSONObject o = new JSONObject();
        o.put("zfVisitQuizQuestionId", "" + id);
        o.put("status", status);
        o.put("question", "Q" + id);
        o.put("columnAAnswerType", a);
        o.put("columnAIsOptional", "1");
        if (b != null) { o.put("columnBAnswerType", b); o.put("columnBIsOptional", "1"); }
        return o;
    }

    private long store(JSONArray payload) {
        Context ctx = RuntimeEnvironment.getApplication();
        FormSchema f = new FormSchema();
        f.setName("Visit form");
        f.setRemoteId(55);
        f.setPayload(payload.toString());
        f.setRequired(0);
        f.setSortKey(1);
        return QuizManagerFactory.getInstance(ctx).save(f);
    }

    private ActivityController<QuizActivity> start(long id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class);
        i.putExtra("quizID", id);
        i.putExtra("quizAppUserId", 1L);
        i.putExtra("quizCompanyId", 7L);
        i.putExtra("quizCustomerId", -1L);
        i.putExtra("isStandalone", false);
        return Robolectric.buildActivity(QuizActivity.class, i).setup();
    }

    @Test
    public void opens() throws Exception {
        String[] types = {"string", "number", "boolean", "date", "time", "datetime", "qrcode", "barcode",
                "picture", "signature", "audio", "zfListId-3", "longtext", "portfolio", "[\"Yes\",\"No\"]"};
        JSONArray p = new JSONArray();
        int n = 1;
        for (String t : types) p.put(q(n++, t, null, "a"));
        p.put(q(n++, "quantity", "zfListId-4", "a"));
        p.put(q(n++, "string", null, "i"));
        p.put(q(n++, "string", "date", "a"));
        JSONObject inc = q(n++, "string", null, "a");
        inc.put("inputFilters", new JSONObject("{\"a\":[{\"entity\":\"ZfCustomer\",\"label\":\"l\",\"valueType\":\"number\",\"zfEntityExtraFieldConfigId\":\"5\",\"errorMessage\":\"bad\",\"operator\":\">\",\"stopOnError\":true}]}"));
        p.put(inc);
        long id = store(p);

        QuizActivity a = start(id).get();
        assertFalse(a.isFinishing());
        LinearLayout content = a.findViewById(R.id.llQuizContent);
        assertEquals(types.length + 1 + 1 + 1 + 1, content.getChildCount()); // + quantity + string/date + incompatible + total
        assertTrue(a.hasIncompatibleFilter);
        TextView msg = ((ViewGroup) ((CardView) content.getChildAt(18 - 1)).getChildAt(0)).findViewById(R.id.tvMainInputFilter);
        assertEquals(a.getString(R.string.incompatible_filter), msg.getText().toString());

        // toggle
        ToggleSwitch ts = a.findViewById(R.id.tsAnswer);
        assertNull(ts.getCheckedPosition());
        ts.getChildAt(1).performClick();
        assertEquals(Integer.valueOf(1), ts.getCheckedPosition());

        // date picker
        TextView tvDate = a.findViewById(R.id.tvDateAnswer);
        tvDate.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment df = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dd = (DatePickerDialog) df.getDialog();
        dd.updateDate(2024, 1, 29);
        dd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Calendar c = (Calendar) tvDate.getTag();
        assertEquals(29, c.get(Calendar.DAY_OF_MONTH));
        assertFalse(tvDate.getText().toString().isEmpty());

        // quantity
        a.findViewById(R.id.btnAddItem).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(ListSelectActivity.class.getName(), started.getComponent().getClassName());
        ListItem li = new ListItem();
        li.setTitle("Box");
        li.setValue(2.5f);
        shadowOf(a).receiveResult(started, 12, new Intent().putExtra("selectedItem", li));
        TextView qtd = a.findViewById(R.id.tvQtd);
        qtd.performClick();
        AlertDialog qd = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) qd.findViewById(R.id.etQuantity)).setText("3");
        qd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, qtd.getTag());
        assertEquals(7.5f, (float) ((TextView) a.findViewById(R.id.tvSubTotal)).getTag(), 0.001);
        System.out.println("TOTAL " + ((TextView) a.findViewById(R.id.tvTotal)).getText());

        // save blocked by incompatible filter
        a.findViewById(R.id.llSaveQuiz).performClick();
        assertEquals(a.getString(R.string.incompatible_filter_save_quiz), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savesAndErrors() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        JSONArray p = new JSONArray();
        JSONObject num = q(1, "number", null, "a");
        num.put("inputFilters", new JSONObject("{\"a\":[{\"entity\":\"ZfCustomer\",\"label\":\"l\",\"valueType\":\"number\",\"zfEntityExtraFieldConfigId\":\"5\",\"errorMessage\":\"too big\",\"operator\":\"<=\",\"stopOnError\":false}]}"));
        p.put(num);
        p.put(q(2, "string", null, "a"));
        long id = store(p);

        QuizActivity a = start(id).get();
        EditText et = a.findViewById(R.id.etAnswer);
        et.setText("12");
        a.findViewById(R.id.llSaveQuiz).performClick();
        assertEquals(a.getString(R.string.quiz_error_to_send), ShadowToast.getTextOfLatestToast());

        LocationRecord loc = new LocationRecord();
        loc.setDeviceId(SettingsFactory.getInstance(ctx).getString("deviceId"));
        loc.setLatitude(-23.5);
        loc.setLongitude(-46.6);
        loc.setTimestamp(1700000000);
        LocationManagerFactory.getInstance(ctx).save(loc);

        a = start(id).get();
        ((EditText) a.findViewById(R.id.etAnswer)).setText("12");
        a.findViewById(R.id.llSaveQuiz).performClick();
        assertEquals(a.getString(R.string.quiz_saved), ShadowToast.getTextOfLatestToast());
        FormSchema saved = QuizManagerFactory.getInstance(ctx).getForm(id);
        assertEquals("w", saved.getSyncStatus());
        System.out.println("ANSWERS " + saved.getAnswers());

        assertTrue(start(999).get().isFinishing());
        assertEquals(a.getString(R.string.quiz_error_to_open), ShadowToast.getTextOfLatestToast());
        assertTrue(start(store(new JSONArray())).get().isFinishing());
        assertEquals(a.getString(R.string.quiz_without_questions), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filters() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        com.brarinix.zoemob.api.db.CustomerProfile cp = new com.brarinix.zoemob.api.db.CustomerProfile();
        cp.setName("Store");
        cp.setExtraFields("[{\"tags\":{\"workforce-Android\":[{\"screen\":\"S\",\"label\":\"L\"}]},\"fields\":[{\"value\":\"10\"}],\"valueType\":\"number\",\"label\":\"Limit\",\"status\":\"a\",\"zfEntityExtraFieldConfigId\":\"5\"},"
                + "{\"tags\":{\"workforce-Android\":[{\"screen\":\"S\",\"label\":\"C\"}]},\"fields\":[{\"value\":\"Gold\"}],\"valueType\":\"string\",\"label\":\"Class\",\"status\":\"a\",\"zfEntityExtraFieldConfigId\":\"6\"}]");
        com.brarinix.zoemob.api.customer.CustomerManager cm = com.brarinix.zoemob.api.customer.CustomerManagerFactory.getInstance(ctx);
        long cid = cm.add(cp);
        cm.save();

        JSONArray p = new JSONArray();
        JSONObject num = q(1, "number", "string", "a");
        num.put("inputFilters", new JSONObject("{\"a\":[{\"entity\":\"ZfCustomer\",\"label\":\"l\",\"valueType\":\"number\",\"zfEntityExtraFieldConfigId\":\"5\",\"errorMessage\":\"too big\",\"operator\":\"<=\",\"stopOnError\":true}],"
                + "\"b\":[{\"entity\":\"ZfCustomer\",\"label\":\"l\",\"valueType\":\"string\",\"zfEntityExtraFieldConfigId\":\"6\",\"errorMessage\":\"not gold\",\"operator\":\"=\",\"stopOnError\":false}]}"));
        p.put(num);
        long id = store(p);
        LocationRecord loc = new LocationRecord();
        loc.setDeviceId(SettingsFactory.getInstance(ctx).getString("deviceId"));
        loc.setLatitude(1.0); loc.setLongitude(2.0); loc.setTimestamp(1700000000);
        LocationManagerFactory.getInstance(ctx).save(loc);

        Intent i = new Intent(ctx, QuizActivity.class);
        i.putExtra("quizID", id); i.putExtra("quizAppUserId", 1L); i.putExtra("quizCompanyId", 7L);
        i.putExtra("quizCustomerId", cid);
        QuizActivity a = Robolectric.buildActivity(QuizActivity.class, i).setup().get();
        assertFalse(a.hasIncompatibleFilter);
        EditText et = a.findViewById(R.id.etAnswer);
        TextView m = a.findViewById(R.id.tvMainInputFilter);
        et.setText("12");
        assertEquals(View.VISIBLE, m.getVisibility());
        assertEquals("too big", m.getText().toString());
        et.setText("10");
        assertEquals(View.GONE, m.getVisibility());
        EditText etc = a.findViewById(R.id.etCompAnswer);
        TextView mc = a.findViewById(R.id.tvComplementInputFilter);
        etc.setText("silver");
        assertEquals("not gold", mc.getText().toString());
        etc.setText("GOLD");
        assertEquals(View.GONE, mc.getVisibility());
        et.setText("11");
        a.findViewById(R.id.llSaveQuiz).performClick();
        assertFalse(a.isFinishing());
        et.setText("9");
        etc.setText("silver");
        a.findViewById(R.id.llSaveQuiz).performClick();
        assertTrue(a.isFinishing());
        System.out.println("ANSWERS2 " + QuizManagerFactory.getInstance(ctx).getForm(id).getAnswers());
    }
}
