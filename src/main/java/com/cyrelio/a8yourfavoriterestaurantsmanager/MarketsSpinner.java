/*
 * A spinner that builds its own adapter in each constructor from a list holding one placeholder
 * entry: the localized act_marketpinner_sel text, with every other field empty. The public
 * arrayList is the same list object the adapter displays, so code that changes it must call
 * notifyDataSetChanged on the adapter for the rows to update. The adapter draws both the closed
 * spinner and its drop-down through createItemView. That method builds a white row with one grey
 * text view unless the adapter was given a layout resource.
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

public class MarketsSpinner extends androidx.appcompat.widget.AppCompatSpinner {

    /**
     * Replaced by a new list each time fillElementosList runs. The current adapter and this field
     * refer to the same list.
     */
    public ArrayList<ElementosModel> arrayList;
    private ElementosSpinnerAdpater elementosSpinnerAdapter;

    public MarketsSpinner (Context context) {
        super(context);
        fillElementosList();
        elementosSpinnerAdapter = new ElementosSpinnerAdpater(context, arrayList);
        super.setAdapter(elementosSpinnerAdapter);
    }

    public MarketsSpinner (Context context, AttributeSet attrs) {
        // The three-argument constructor already fills the list and sets an adapter; the lines
        // after it build a second list and adapter, and arrayList ends up referring to that second
        // list.
        this(context, attrs, androidx.appcompat.R.attr.spinnerStyle);

        fillElementosList();
        elementosSpinnerAdapter = new ElementosSpinnerAdpater(context, arrayList);

        super.setAdapter(elementosSpinnerAdapter);

    }

    public MarketsSpinner (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fillElementosList();
        elementosSpinnerAdapter = new ElementosSpinnerAdpater(context, arrayList);
        super.setAdapter(elementosSpinnerAdapter);
    }


    /**
     * getContext is used here, so this runs only after the super constructor. It builds a new list
     * rather than refilling the old one.
     */
    private void fillElementosList(){

        arrayList = new ArrayList<>();
        arrayList.clear();

        //MODELO: nombreElemento, tokenElemento, planElemento, tipoEstablecimiento, Moneda
        arrayList.add(new ElementosModel(getContext().getString(R.string.act_marketpinner_sel), "", "", "", ""));

    }



    /**
     * Static holder for one entry. The adapter reads only nombreElemento; the other fields reach
     * callers through the getters, and Moneda has a getter but no setter.
     */
    static class ElementosModel {
        private String nombreElemento;
        private String tokenElemento;
        private String planElemento;
        private String tipoEstablecimiento;
        private String Moneda;

        public ElementosModel(String nombreElemento, String tokenElemento, String planElemento, String tipoEstablecimiento, String Moneda) {
            this.nombreElemento = nombreElemento;
            this.tokenElemento = tokenElemento;
            this.planElemento = planElemento;
            this.tipoEstablecimiento = tipoEstablecimiento;
            this.Moneda = Moneda;
        }

        public String getTokenElemento() {
            return tokenElemento;
        }

        public void setTokenElemento(String tokenElemento) {
            this.tokenElemento = tokenElemento;
        }

        public String getNombreElemento() {
            return nombreElemento;
        }

        public void setNombreElemento(String nombreElemento) {
            this.nombreElemento = nombreElemento;
        }

        public String getPlanElemento() {
            return planElemento;
        }

        public void setPlanElemento(String planElemento) {
            this.planElemento = planElemento;
        }

        public String gettipoEstablecimiento() {
            return tipoEstablecimiento;
        }

        public void settipoEstablecimiento(String tipoEstablecimiento) {
            this.tipoEstablecimiento = tipoEstablecimiento;
        }

        public String getMoneda() {
            return Moneda;
        }

    }




    /**
     * Non-static inner class, so each adapter keeps a reference to its spinner. resource stays 0
     * with the two-argument constructor, which selects the row built in code. With the
     * three-argument constructor the layout must contain a tvElementosSpinner view.
     */
    public class ElementosSpinnerAdpater extends ArrayAdapter<ElementosModel> {

        private Context context;
        private ArrayList<ElementosModel> arrayList;
        private LayoutInflater inflater;
        private int resource;

        /**
         * Passing 0 as the layout to ArrayAdapter works here because getView and getDropDownView
         * are overridden and never use ArrayAdapter's own inflation.
         */
        public ElementosSpinnerAdpater(Context context, ArrayList<ElementosModel> arrayList) {
            super(context, 0, arrayList);
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.arrayList = arrayList;

        }

        public ElementosSpinnerAdpater(Context context, int resource, ArrayList<ElementosModel> arrayList) {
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
         * convertView is ignored, and every call returns a newly built or newly inflated view.
         * position indexes this adapter's own list field.
         */
        private View createItemView(int position, View convertView, ViewGroup parent) {
            ElementosModel currentItem = arrayList.get(position);

            View view;

            if (this.resource == 0) {

                LinearLayoutCompat linearLayout = new LinearLayoutCompat(context);
                view = linearLayout; //Tiene que hacer referencia al inicio
                linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                linearLayout.setBackgroundColor(Color.WHITE);

                AppCompatTextView textView1 = new AppCompatTextView(context);
                textView1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView1.setBackgroundColor(Color.WHITE);
                textView1.setTextColor(Color.parseColor("#707070"));
                // Padding is in pixels, while setTextSize(20) is in scaled pixels.
                textView1.setPadding(10,5,10,5);
                textView1.setTextSize(20);
                textView1.setText(currentItem.getNombreElemento());

                linearLayout.addView(textView1);

            } else {

                view = inflater.inflate(this.resource, parent, false);

                AppCompatTextView textView1 = view.findViewById(R.id.tvElementosSpinner);
                textView1.setText(currentItem.getNombreElemento());

            }

            return view;
        }


    }

}
