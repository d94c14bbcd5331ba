/*
 * Launch router: it reads three tokens from the "configuracioprincipal" preferences and goes to
 * MainActivity when all three are set, or to ActivityNuevoRestaurante when only the user and
 * entity tokens are set. Both of those branches finish without setting a layout. Otherwise it
 * saves the detected country and, if needed, picks and saves a language from the device locale. It
 * then applies that locale to the base context's resources before inflating the first intro page,
 * so the page's strings come from that language. Country detection tries the SIM, then the network
 * or a CDMA operator property, then the locale, and falls back to "us".
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class intro0 extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Empezamos chequeando si el usuario está logueado
        if (!"".equals(getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "")) &&
                !"".equals(getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", "")) &&
                !"".equals(getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenElementoActivo", "")))
        {
            //TenemosToken
            Intent intent = new Intent(this, com.cyrelio.a8yourfavoriterestaurantsmanager.MainActivity.class);
            // All three tokens present: go to MainActivity. This branch sets no layout and finishes.
            startActivity(intent);
            // finish removes this router, so back from MainActivity does not return to it.
            finish();
        }
        else if(!"".equals(getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenUserAPP", "")) &&
                !"".equals(getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("TokenEntidad", ""))){
            //No tenemos el elemento, rellenaremos los datos y se lo pondremos
            Intent intent = new Intent(this, com.cyrelio.a8yourfavoriterestaurantsmanager.ActivityNuevoRestaurante.class);
            startActivity(intent);
            // This is also finished, so the router does not stay on the back stack.
            finish();
        }
        else { //TENEMOS QUE INTRODUCIR CREDENCIALES

            // The result is "" when no language has been saved yet.
            String Idioma = getSharedPreferences("configuracioprincipal", Context.MODE_PRIVATE).getString("IdiomaAPP", "");

            //OBTENEMOS PAIS
            String PaisActual = getDeviceCountryCode(this);

            // The same editor is reused below for IdiomaAPP. commit writes synchronously, so
            // PaisActual is stored before the layout is shown.
            SharedPreferences Actualizavalores = getSharedPreferences("configuracioprincipal",  MODE_PRIVATE);
            SharedPreferences.Editor editor = Actualizavalores.edit();
            editor.putString("PaisActual", PaisActual);
            editor.commit();

            if (Idioma == ""){
                //AUN NO HEMOS IDENTIFICADO EL IDIOMA, redactamos con el idioma local del dispositivo
                String idioma = String.valueOf(Resources.getSystem().getConfiguration().locale);

                // The limit -1 keeps trailing empty parts. Only element 0 is used, so "pt_BR"
                // gives "pt", and "en" with no country still works.
                String[] separated2 = idioma.split("\\_", -1);
                //devuelve sv_SE; en separated2[0] tendriamos "sv",  y en separated2[1] tendriamos "SE"  Code por defecto.. IDIOMA ingles, pais USA
                switch (separated2[0]) {

                    case "es":
                        //ES
                        Idioma = separated2[0];
                        break;
                    case "ca":
                        //ca_ES
                        Idioma = separated2[0];
                        break;
                    case "da":
                        //da_DK
                        Idioma = separated2[0];
                        break;
                    case "de":
                        //de_DE
                        Idioma = separated2[0];
                        break;
                    case "en":
                        //en_US
                        Idioma = separated2[0];
                        break;
                    case "et":
                        //et_EE
                        Idioma = separated2[0];
                        break;
                    case "fr":
                        //fr_FR
                        Idioma = separated2[0];
                        break;
                    case "hr":
                        //hr_HR
                        Idioma = separated2[0];
                        break;
                    case "it":
                        //it_IT
                        Idioma = separated2[0];
                        break;
                    case "lt":
                        //lt_LT
                        Idioma = separated2[0];
                        break;
                    case "hu":
                        //hu_HU
                        Idioma = separated2[0];
                        break;
                    case "nl":
                        //nl_NL
                        Idioma = separated2[0];
                        break;
                    case "pl":
                        //pl_PL
                        Idioma = separated2[0];
                        break;
                    case "pt":
                        //pt_PT
                        Idioma = separated2[0];
                        break;
                    case "ro":
                        //ro_RO
                        Idioma = separated2[0];
                        break;
                    case "fi":
                        //fi_FI
                        Idioma = separated2[0];
                        break;
                    case "sv":
                        //sv_SE
                        Idioma = separated2[0];
                        break;
                    case "tr":
                        //tr_TR
                        Idioma = separated2[0];
                        break;
                    case "cs":
                        //cs_CZ
                        Idioma = separated2[0];
                        break;
                    case "el":
                        //el_GR
                        Idioma = separated2[0];
                        break;
                    case "bg":
                        //bg_BG
                        Idioma = separated2[0];
                        break;
                    case "ru":
                        //ru_RU
                        Idioma = separated2[0];
                        break;
                    case "iw":
                        //iw_IL
                        Idioma = "he";
                        break;
                    case "he":
                        //he_IL
                        Idioma = separated2[0];
                        break;
                    case "ar":
                        //ar_EG
                        Idioma = separated2[0];
                        break;
                    case "hi":
                        //hi_IN
                        Idioma = separated2[0];
                        break;
                    case "zh":
                        //zh_CN
                        Idioma = separated2[0];
                        break;
                    case "ja":
                        //ja_JP
                        Idioma = separated2[0];
                        break;
                    case "sk":
                        //sk_SK
                        Idioma = separated2[0];
                        break;
                    case "ga":
                        //ga_IE
                        Idioma = separated2[0];
                        break;
                    case "mt":
                        //mt_MT
                        Idioma = separated2[0];
                        break;
                    case "lv":
                        //lv_LV
                        Idioma = separated2[0];
                        break;
                    case "sl":
                        //sl_SI
                        Idioma = separated2[0];
                        break;
                    // Any language not listed above, for example from "ko_KR", becomes English.
                    default:
                        //Cogemos por defecto el ingles
                        Idioma = "en";
                        break;
                }
                //Actualizamos valor
                editor.putString("IdiomaAPP", Idioma);
                // Once saved, later launches reuse this value and skip the detection above.
                editor.commit();

            }


            //Reconfiguramos idioma
            Locale locale = new Locale(Idioma);
            // Only a language is given, with no country. setDefault also changes the process-wide
            // default used for formatting.
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            // This must run before setContentView, or the inflated layout would resolve its
            // strings from the previous locale.
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

            setContentView(R.layout.activity_intro0);
        }
    }
    /**
     * The empty body makes back do nothing on this screen.
     */
    @Override
    public void onBackPressed() {}

    /**
     * Layout click handler. intro0 stays on the stack under intro1.
     */
    public void NextIntro (View view){
        Intent intent = new Intent(this, com.cyrelio.a8yourfavoriterestaurantsmanager.intro1.class);
        startActivity(intent);
    }
    //Este método devuelve el pais en el que estas, usando el código de país que te permite tener el móvil o sino por la configuración regional
    public static String getDeviceCountryCode(Context context) {
        String countryCode;
        // Try to get country code from TelephonyManager service
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // tm is null when the device offers no telephony service, and the code then goes straight
        // to the locale check.
        if (tm != null) {
            // Query first getSimCountryIso()
            countryCode = tm.getSimCountryIso();
            // Only a two-letter code is accepted, and it is lowercased, so "ES" becomes "es". An
            // empty SIM value falls through to the next source.
            if (countryCode != null && countryCode.length() == 2)
                return countryCode.toLowerCase();
            // CDMA phones read the home operator's country prefix instead of the network ISO. That
            // result comes back uppercase, for example "US", and the check below lowercases it to
            // "us".
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                // special case for CDMA Devices
                countryCode = getCDMACountryIso();
            } else {
                // for 3G devices (with SIM) query getNetworkCountryIso()
                countryCode = tm.getNetworkCountryIso();
            }

            if (countryCode != null && countryCode.length() == 2)
                return countryCode.toLowerCase();
        }
        // if network country not available (tablets maybe), get country code from Locale class
        countryCode = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        // The first configured locale's country can be "" (language-only locale), which fails the
        // length check and leads to "us".
        if (countryCode != null && countryCode.length() == 2)
            return countryCode.toLowerCase();
        // general fallback to "us"
        return "us";
    }
    //Support method for getDeviceCountryCode()
    private static String getCDMACountryIso() {
        // SystemProperties is a hidden class reached by reflection. Any listed failure is
        // swallowed and null is returned, which the caller's length check rejects.
        try {
            // try to get country code from SystemProperties private class
            @SuppressLint("PrivateApi") Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            // get homeOperator that contain MNC + MCC for CDMA device
            @SuppressLint("PrivateApi") String homeOperator = (String) get.invoke(systemProperties, "ro.cdma.home.operator.numeric");
            // The value starts with the 3-digit MCC followed by the MNC. For example, "310004"
            // gives substring "310", which parses to 310 and returns "US".
            if (homeOperator != null && homeOperator.length() >= 3) {
                switch (Integer.parseInt(homeOperator.substring(0, 3))) {
                    // get country code from MCC prefix for US
                    case 310:
                    case 311:
                    case 312:
                    case 316:
                        return "US";
                    case 232:
                        return "AT";
                    case 204:
                        return "NL";
                    case 247:
                        return "LV";
                    case 255:
                        return "UA";
                    case 262:
                        return "DE";
                    case 283:
                        return "AM";
                    case 330:
                        return "PR";
                    case 414:
                        return "MM";
                    case 434:
                        return "UZ";
                    case 450:
                        return "KR";
                    case 455:
                        return "MO";
                    case 460:
                        return "CN";
                    case 619:
                        return "SL";
                    case 634:
                        return "SD";
                }
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | NullPointerException ignored) {}
        // This is reached for an MCC not listed above, a value shorter than three characters, or a
        // caught failure.
        return null;
    }
}
