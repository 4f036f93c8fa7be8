/*
 * Sends text messages through the default SmsManager after filling placeholders in a template.
 * parseAndSendSMS reads the template and its values from ContentValues keys, substitutes them, and
 * sends to the "movil" number. The static overload performs the same substitution from an SmsData.
 */
package com.belrolix.helpers;

import android.content.ContentValues;
import android.telephony.SmsManager;

import com.belrolix.models.SmsData;

public class SmsHelper {

    private static final String TAG = "SmsHelper";

    public static final int RESULT_CODE         = 7771;
    public static final int RESULT_CODE_COLA    = 7772;

    public boolean send (String phone, String mensaje) {
        try {
            LogHelper.i(TAG, "Mensaje: " + mensaje);
            SmsManager sm = SmsManager.getDefault();
            // if message length is too long messages are divided
            sm.sendMultipartTextMessage(phone, null, sm.divideMessage(mensaje), null, null);

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public boolean parseAndSendSMS (ContentValues item) {
        // Substitution runs outside send's try block, so a missing key reaches replace as null and
        // throws NullPointerException to the caller.
        String mensaje = parseSMSMensaje(item);
        boolean response = send(item.getAsString("movil"), mensaje);
        if(response) {
            return true;
        }
        return false;
    }

    private String parseSMSMensaje (ContentValues item) {
        // Replacements run in order, so a value that itself contains a later placeholder, for
        // example a company name holding "[unidad]", is substituted again by the later step.
        return item.getAsString("mensaje").replace("[empresa]", item.getAsString("cooperativa"))
                .replace("[empresa_pbx]", item.getAsString("pbx"))
                .replace("[unidad]", item.getAsString("unidad"))
                .replace("[conductor]", item.getAsString("conductor"))
                .replace("[autorizacion]", item.getAsString("autorizacion"))
                ;
    }

    public static String parseSMSMensaje (SmsData smsData) {
        return smsData.getMensaje().replace("[empresa]", smsData.getCooperativa())
                .replace("[empresa_pbx]", smsData.getPbx())
                .replace("[unidad]", smsData.getUnidad())
                .replace("[conductor]", smsData.getConductor())
                .replace("[autorizacion]", smsData.getAutorizacion())
                ;
    }
}
