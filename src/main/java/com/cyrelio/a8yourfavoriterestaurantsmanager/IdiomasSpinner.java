/*
 * Spinner that builds its own fixed list of 32 languages and an adapter over it, so a layout only
 * has to declare it. Each entry is an IdiomasModel holding an ISO language code, a display label
 * and a flag text. The list order is the dropdown order, and IdiomasActivity reads arrayList by
 * index alongside the adapter. Every constructor runs fillIdiomasList before creating the adapter,
 * because the adapter wraps the list. The adapter builds a new row for both the closed spinner and
 * the dropdown, either in code or from a layout resource.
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

public class IdiomasSpinner extends AppCompatSpinner {

    /**
     * Public so IdiomasActivity can scan it. It is the same list the adapter wraps, so index i
     * here is spinner position i.
     */
    public ArrayList<IdiomasModel> arrayList;

    private IdiomasAdapter idiomasAdapter;


    public IdiomasSpinner(Context context) {
        super(context);
        fillIdiomasList();
        idiomasAdapter = new IdiomasAdapter(context, arrayList);
        super.setAdapter(idiomasAdapter);
    }

    /**
     * Delegating to the three-argument constructor already fills the list and sets the adapter.
     * The lines after it build both again, leaving arrayList pointing at the new list that the new
     * adapter wraps.
     */
    public IdiomasSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.spinnerStyle);
        fillIdiomasList();
        idiomasAdapter = new IdiomasAdapter(context, arrayList);
        super.setAdapter(idiomasAdapter);
    }

    public IdiomasSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillIdiomasList();
        idiomasAdapter = new IdiomasAdapter(context, arrayList);
        super.setAdapter(idiomasAdapter);
    }



    /**
     * Replaces arrayList with a fresh list on each call, so the adapter must be created after this
     * runs, not before.
     */
    private void fillIdiomasList() {
        this.arrayList=new ArrayList<>();

        this.arrayList.clear();
        // Each entry is (ISO code, label, flag). The flag text is empty for every entry, so each
        // row shows two spaces before the label.
        this.arrayList.add(new IdiomasModel("he","\u05e2\u05b4\u05d1\u05e8\u05b4\u05d9\u05ea",""));
        this.arrayList.add(new IdiomasModel("ar","عرب",""));
        this.arrayList.add(new IdiomasModel("es","Castellano",""));
        this.arrayList.add(new IdiomasModel("ca","Català",""));
        this.arrayList.add(new IdiomasModel("zh","Chinese",""));
        this.arrayList.add(new IdiomasModel("de","Deutsch",""));
        this.arrayList.add(new IdiomasModel("nl","Dutch",""));
        this.arrayList.add(new IdiomasModel("et","Eestlane",""));
        this.arrayList.add(new IdiomasModel("en","English",""));
        this.arrayList.add(new IdiomasModel("fr","French",""));
        this.arrayList.add(new IdiomasModel("ga","Gaeilge",""));
        this.arrayList.add(new IdiomasModel("hr","Hrvatski",""));
        this.arrayList.add(new IdiomasModel("it","Italian",""));
        this.arrayList.add(new IdiomasModel("ja","Japanese",""));
        this.arrayList.add(new IdiomasModel("lv","Letón",""));
        this.arrayList.add(new IdiomasModel("lt","Lietuvis",""));
        this.arrayList.add(new IdiomasModel("hu","Magyar",""));
        this.arrayList.add(new IdiomasModel("mt","Malti",""));
        this.arrayList.add(new IdiomasModel("pl","Polaco",""));
        this.arrayList.add(new IdiomasModel("pt","Portuguese",""));
        this.arrayList.add(new IdiomasModel("ro","Română",""));
        this.arrayList.add(new IdiomasModel("ru","Russian",""));
        this.arrayList.add(new IdiomasModel("sl","Slovenščina",""));
        this.arrayList.add(new IdiomasModel("tr","Türk",""));
        this.arrayList.add(new IdiomasModel("da","dansk",""));
        this.arrayList.add(new IdiomasModel("sk","slovenský",""));
        this.arrayList.add(new IdiomasModel("sv","svenska",""));
        this.arrayList.add(new IdiomasModel("fi","tarkoituksiin",""));
        this.arrayList.add(new IdiomasModel("cs","čeština",""));
        this.arrayList.add(new IdiomasModel("el","Ελληνικά",""));
        this.arrayList.add(new IdiomasModel("bg","български",""));
        this.arrayList.add(new IdiomasModel("hi","हिंदू",""));


    }


    /**
     * resource stays 0 unless the three-argument constructor is used, and that value decides how
     * createItemView builds a row.
     */
    public class IdiomasAdapter extends ArrayAdapter<IdiomasModel> {
        private Context context ;
        private int resource;
        private ArrayList<IdiomasModel> arrayList;
        private LayoutInflater inflater;
        /**
         * With a layout resource, the inflated row must contain an AppCompatTextView with id
         * tvCountry. The 0 passed to super is the text view id ArrayAdapter's own views would use,
         * but this class overrides both view methods.
         */
        public IdiomasAdapter(Context context, int resource, ArrayList<IdiomasModel> arrayList) {
            super(context, resource, 0, arrayList);
            this.inflater= LayoutInflater.from(context);
            this.context = context;
            this.arrayList = arrayList;
            this.resource=resource;
        }

        /**
         * Used by every IdiomasSpinner constructor. The resource field keeps its default 0, so
         * rows are built in code.
         */
        public IdiomasAdapter(Context context, ArrayList<IdiomasModel> arrayList) {
            super(context, 0, arrayList);
            this.inflater= LayoutInflater.from(context);
            this.context = context;
            this.arrayList = arrayList;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            return createItemView(position, convertView, parent);
        }

        /**
         * The closed and open states share createItemView, so the selected item looks like a
         * dropdown row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return createItemView(position, convertView, parent);

        }

        /**
         * convertView is not reused, so every call allocates a new row view.
         */
        private View createItemView(int position,  View convertView, ViewGroup parent){

            final IdiomasModel idiomasModel = arrayList.get(position);
            View idiomas_item=null;

            // Without a layout resource the row is built in code
            if (resource==0){
                LinearLayoutCompat idiomas_item1 = new LinearLayoutCompat(this.context);
                idiomas_item1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                idiomas_item1.setBackgroundColor(Color.WHITE);
                AppCompatTextView tvCountry1 = new AppCompatTextView(this.context);
                tvCountry1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tvCountry1.setBackgroundColor(Color.WHITE);
                tvCountry1.setTextColor(Color.parseColor("#707070"));
                // Padding is in pixels and the text size is in scaled pixels (sp), the units
                // TextView uses for these calls.
                tvCountry1.setPadding(10,5,10,5);
                tvCountry1.setTextSize(20);
                tvCountry1.setText(idiomasModel.getCountryFlag()+"  "+idiomasModel.getIdiomaName());
                idiomas_item1.addView(tvCountry1);
                idiomas_item = idiomas_item1;
            }else{
            // Passing false for attachToRoot lets the spinner attach the row itself, while parent
            // only supplies layout parameters.
            idiomas_item=  inflater.inflate(this.resource, parent, false);

            AppCompatTextView tvCountry =  idiomas_item.findViewById(R.id.tvCountry);
            tvCountry.setText(idiomasModel.getCountryFlag()+"  "+idiomasModel.getIdiomaName());

            }



            return idiomas_item;
        }
    }

    /**
     * Inner non-static class, so each instance holds a reference to its IdiomasSpinner. getIso()
     * is what IdiomasActivity compares, sends and stores.
     */
    class IdiomasModel{
        private String iso;
        private String idiomaName;
        private String countryFlag;


        public IdiomasModel(String is1,String idiomaName1, String countryFlag1){
            this.iso = is1;
            this.idiomaName = idiomaName1;
            this.countryFlag = countryFlag1;}

        public String getIso() {
            return iso;
        }

        public void setIso(String iso) {
            this.iso = iso;
        }

        public String getIdiomaName() {
            return idiomaName;
        }

        public void setIdiomaName(String idiomaName) {
            this.idiomaName = idiomaName;
        }

        public String getCountryFlag() {
            return countryFlag;
        }

        public void setCountryFlag(String countryFlag) {
            this.countryFlag = countryFlag;
        }
    }
}
