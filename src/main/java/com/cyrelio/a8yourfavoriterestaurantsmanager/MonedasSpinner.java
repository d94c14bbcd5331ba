/*
 * A spinner with a fixed currency list that it creates and attaches to its own adapter in each
 * constructor. The list holds two entries, Euro and USA Dolar, in that order, so position 0 and
 * the default selection is Euro. Each row shows the name followed by the code in parentheses.
 * createItemView builds that row in code, or fills the tvMonedas view of a supplied layout. The
 * public arrayList is the same list the adapter shows.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import java.util.ArrayList;

public class MonedasSpinner extends androidx.appcompat.widget.AppCompatSpinner {


    /**
     * Position in this list is the position the spinner reports for a selection. For example, 1
     * maps to the entry with id "2", "USA Dolar", "USD".
     */
    public ArrayList<MonedaModel> arrayList;
    private MonedaCodeAdapter monedaCodeAdapter;


    public MonedasSpinner(Context context) {
        super(context);
        fillMonedaList();
        monedaCodeAdapter = new MonedaCodeAdapter(context, arrayList);
        super.setAdapter(monedaCodeAdapter);
    }

    public MonedasSpinner(Context context, AttributeSet attrs) {
        // The delegated three-argument constructor already fills the list and sets an adapter; the
        // following lines replace both with new instances.
        this(context, attrs, androidx.appcompat.R.attr.spinnerStyle);

        fillMonedaList();
        monedaCodeAdapter = new MonedaCodeAdapter(context, arrayList);

        super.setAdapter(monedaCodeAdapter);

    }

    public MonedasSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fillMonedaList();
        monedaCodeAdapter = new MonedaCodeAdapter(context, arrayList);
        super.setAdapter(monedaCodeAdapter);
    }


    /**
     * The ids are strings and are separate from list positions: index 0 holds id "1".
     */
    private void fillMonedaList() {


        arrayList = new ArrayList<>();
        arrayList.clear();

        //MODELO: MonedaId, MonedaNombre, MonedaCodigo
        arrayList.add(new MonedaModel("1","Euro", "EUR"));
        arrayList.add(new MonedaModel("2","USA Dolar", "USD"));


    }


    /**
     * Unlike ElementosModel this is a non-static inner class, so each model can only be created
     * through a MonedasSpinner instance and keeps a reference to it.
     */
    class MonedaModel {
        private String monedaId;
        private String monedaNombre;
        private String monedaCodigo;

        public MonedaModel (String monedaId, String monedaNombre, String monedaCodigo) {
            this.monedaId = monedaId;
            this.monedaNombre = monedaNombre;
            this.monedaCodigo = monedaCodigo;
        }

        public String getMonedaId() {
            return monedaId;
        }

        public void setMonedaId(String monedaId) {
            this.monedaId = monedaId;
        }

        public String getMonedaCodigo() {
            return monedaCodigo;
        }

        public void setMonedaCodigo(String monedaCodigo) {
            this.monedaCodigo = monedaCodigo;
        }

        public String getMonedaNombre() {
            return monedaNombre;
        }

        public void setMonedaNombre(String monedaNombre) {
            this.monedaNombre = monedaNombre;
        }
    }

    /**
     * resource is 0 with the two-argument constructor, which selects the row built in code. A
     * non-zero layout must contain tvMonedas.
     */
    public class MonedaCodeAdapter extends ArrayAdapter<MonedaModel> {

        private Context context;
        private ArrayList<MonedaModel> arrayList;
        private LayoutInflater inflater;
        private int resource;


        public MonedaCodeAdapter(Context context, ArrayList<MonedaModel> arrayList) {
            // ArrayAdapter receives 0 as its layout, which works only because both view methods
            // are overridden.
            super(context, 0, arrayList);
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.arrayList = arrayList;

        }

        public MonedaCodeAdapter(Context context, int resource, ArrayList<MonedaModel> arrayList) {
            super(context, resource, 0, arrayList);
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.arrayList = arrayList;
            this.resource = resource;
        }


        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, convertView, parent);
        }


        /**
         * Returns a fresh view on every call. The text is built as name, two spaces, then the code
         * in parentheses, e.g. "Euro  (EUR)".
         */
        private View createItemView(int position, View convertView, ViewGroup parent) {
            MonedaModel currentItem = arrayList.get(position);

            View view;

            if (this.resource == 0) {

                LinearLayoutCompat linearLayout = new LinearLayoutCompat(context);
                view = linearLayout; //Tiene que hacer referencia al inicio
                linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                linearLayout.setBackgroundColor(Color.WHITE);

                AppCompatTextView textView2 = new AppCompatTextView(context);
                textView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView2.setBackgroundColor(Color.WHITE);
                textView2.setTextColor(Color.parseColor("#707070"));
                textView2.setPadding(10,5,10,5);
                textView2.setTextSize(20);
                textView2.setText(currentItem.getMonedaNombre()+"  (" + currentItem.getMonedaCodigo() + ")");

                linearLayout.addView(textView2);

            } else {

                view = inflater.inflate(this.resource, parent, false);

                AppCompatTextView textView2 = view.findViewById(R.id.tvMonedas);
                textView2.setText(currentItem.getMonedaNombre()+"  (" + currentItem.getMonedaCodigo() + ")");

            }

            return view;
        }


    }

}
