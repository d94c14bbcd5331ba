/*
 * A Spinner that supplies its own adapter as soon as it is constructed, whichever constructor is
 * used. Its list is an ElementosModel list holding a prompt entry whose text comes from a string
 * resource. The adapter uses the same view for the closed spinner and its drop-down. Each row
 * shows only the model's name, either as a white row with a grey label built in code or in a
 * layout inflated from a resource id.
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

/**
 * Spinner that builds its own adapter. The list then holds only the prompt entry.
 */
public class ElementosSpinner extends AppCompatSpinner {


    /**
     * The adapter is given the same list object that is stored in arrayList.
     */
    private ElementosSpinnerAdpater elementosSpinnerAdapter;
    public ArrayList<ElementosModel> arrayList;

    /**
     * Each constructor fills the list first, then wraps it in an adapter and passes it to the
     * spinner.
     */
    public ElementosSpinner(final Context mContext) {
        super(mContext);
        fillElementosList();
        elementosSpinnerAdapter = new ElementosSpinnerAdpater(mContext,arrayList);
        super.setAdapter(elementosSpinnerAdapter);
    }

    /**
     * Delegates to the three-argument constructor with the default spinner style, and that
     * constructor already sets an adapter. Then this constructor builds a new list and a new
     * adapter again, so arrayList refers to the second list.
     */
    public ElementosSpinner(final Context mContext, final AttributeSet uAttributeSet) {
        this(mContext, uAttributeSet, androidx.appcompat.R.attr.spinnerStyle);

        fillElementosList();
        elementosSpinnerAdapter = new ElementosSpinnerAdpater(mContext,arrayList);
        super.setAdapter(elementosSpinnerAdapter);

    }

    public ElementosSpinner(final Context mContext, final AttributeSet uAttributeSet, final int uDefStyle) {
        super(mContext, uAttributeSet, uDefStyle);

        fillElementosList();
        elementosSpinnerAdapter = new ElementosSpinnerAdpater(mContext,arrayList);
        super.setAdapter(elementosSpinnerAdapter);
    }

    /**
     * Starts a new list object on each call. The prompt entry takes its name from
     * act_elespinner_sel, and its five other fields are "". getContext() is valid here because the
     * superclass constructor has already run.
     */
    private void fillElementosList() {
        arrayList = new ArrayList<>();
        arrayList.clear();
                arrayList.add(new ElementosModel(getContext().getString(R.string.act_elespinner_sel),"","","","",""));




    }

    /**
     * The constructor takes its arguments in the order name, token, plan, type, currency,
     * pickup-point. This differs from the field order, so callers must follow the parameter list.
     */
    static class ElementosModel {
        private String tokenElemento;
        private String nombreElemento;
        private String planElemento;
        private String tipoEstablecimiento;
        private String EsPuntoRecogida;
        private String Moneda;

        public ElementosModel(String nombreElementoLoc,String tokenElementoLoc,String planElementoLoc,String tipoEstablecimientoLoc, String MonedaLoc,String EsPuntoRecogidaLoc) {
            nombreElemento=nombreElementoLoc;
            tokenElemento=tokenElementoLoc;
            planElemento=planElementoLoc;
            tipoEstablecimiento=tipoEstablecimientoLoc;
            EsPuntoRecogida=EsPuntoRecogidaLoc;
            Moneda=MonedaLoc;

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

        public String getEsPuntoRecogida() {
            return EsPuntoRecogida;
        }

        public void setEsPuntoRecogida(String EsPuntoRecogida) {
            this.EsPuntoRecogida = EsPuntoRecogida;
        }

        /**
         * Moneda has a getter but no setter, so it can only be set through the constructor.
         */
        public String getMoneda() {
            return Moneda;
        }

    }

    public class ElementosSpinnerAdpater extends ArrayAdapter<ElementosModel> {
        private LayoutInflater inflater;
        private ArrayList<ElementosModel> arrayList;
        private Context context;
        private int resource;

        /**
         * resource stays 0 with this constructor, so createItemView builds each row in code.
         */
        public ElementosSpinnerAdpater(Context context, ArrayList<ElementosModel> arrayList) {
            super(context, 0, arrayList);
            inflater = LayoutInflater.from(context);
            this.context=context;
            this.arrayList=arrayList;
        }

        /**
         * The layout given here is inflated for every row. It must contain a view with id
         * tvElementosSpinner, because createItemView looks that view up and sets its text.
         */
        public ElementosSpinnerAdpater(Context context, int resource, ArrayList<ElementosModel> arrayList) {
            super(context, resource, 0, arrayList);
            inflater = LayoutInflater.from(context);
            this.context=context;
            this.arrayList=arrayList;
            this.resource=resource;
        }


        /**
         * Both the drop-down and the closed spinner use the same row view.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, convertView, parent);
        }

        /**
         * convertView is not used, so a new view is built on each call. The row is chosen by
         * position in the adapter's list.
         */
        private View createItemView(int position, View convertView, ViewGroup parent) {
            View view=null;
            final ElementosModel elementosModel = arrayList.get(position);
            if (resource==0){

                    LinearLayoutCompat row = new LinearLayoutCompat(context);
                    view=row;
                    row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    row.setBackgroundColor(Color.WHITE);
                    AppCompatTextView label = new AppCompatTextView(context);
                    label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    label.setBackgroundColor(Color.WHITE);
                    label.setTextColor(Color.parseColor("#707070"));
                    // The padding values are in pixels. setTextSize(20) uses scaled pixels (sp).
                    label.setPadding(10, 5, 10, 5);
                    label.setTextSize(20);
                    label.setText(elementosModel.getNombreElemento());
                    row.addView(label);



            }
else {
                // attachToRoot is false because the adapter view attaches the returned row itself.
                view = inflater.inflate(resource, parent, false);

                // initialize the view elements
                AppCompatTextView tvElementosSpinner = view.findViewById(R.id.tvElementosSpinner);
                // set the text of the item
                String itemTitle = elementosModel.getNombreElemento();
                tvElementosSpinner.setText(itemTitle);


            }

            return view;
        }

    }

}
