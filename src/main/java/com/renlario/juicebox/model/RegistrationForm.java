/*
 * Holds a two-step registration form: personal and address fields read from a "step1" object and a
 * list of extra questions read from a "step2" array. The constructor fills only keys that are
 * present and not null, then parses the extra questions into FormField objects whose answers are
 * set later. toJson writes everything back as one flat object, adding the billing names only when
 * the name-differs flag is on and each extra answer under its field id. Setters let the form be
 * edited between parsing and writing back.
 */
package com.renlario.juicebox.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationForm implements Serializable{
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String address;
    private String city;
    private String state;
    private String postCode;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getState() {
        return state;
    }

    public ArrayList<FormField> getExtraFields() {
        return extraFields;
    }

    /**
     * One extra question from "step2"; field_id and title are required, placeholder and helpUrl
     * are optional, and the answer is filled in by the caller.
     */
    public static class FormField implements Serializable{
        private String fieldId;
        private String title;
        private String placeholder;
        private String helpUrl;
        private String answer;

        public FormField(JSONObject field) throws JSONException {
            // A missing field_id or title throws, which makes parseExtraFields drop this question.
            this.fieldId = field.getString("field_id");
            this.title = field.getString("title");
            if(field.has("placeholder")){
                this.placeholder = field.getString("placeholder");
            }
            if(field.has("helpUrl")){
                this.helpUrl = field.getString("helpUrl");
            }
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }


        public String getTitle() {
            return title;
        }

        public String getHelpUrl() {
            return helpUrl;
        }

        public String getPlaceholder() {
            return placeholder;
        }
    }

    /**
     * Null when "step2" is missing or cannot be read as an array, so toJson checks it before
     * looping.
     */
    ArrayList<FormField> extraFields;
    /**
     * Defaults to false when the JSON has no usable value for it.
     */
    private boolean nameDiffersInBill = false;
    private String billFirstName;
    private String billLastName;
    private String serviceAddress;
    private String serviceCity;

    public String getCity() {
        return city;
    }

    public String getEmail() {
        return email;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setBillFirstName(String billFirstName) {
        this.billFirstName = billFirstName;
    }

    public void setBillLastName(String billLastName) {
        this.billLastName = billLastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getPostCode() {
        return postCode;
    }

    public RegistrationForm(JSONObject formJson) throws JSONException {
        // A missing "step1" object throws and the form is not built.
        JSONObject step1 = formJson.getJSONObject("step1");
        if(step1.has("first_name") && !step1.isNull("first_name")){
            this.firstName = step1.getString("first_name");
        }
        if(step1.has("last_name") && !step1.isNull("last_name")){
            this.lastName = step1.getString("last_name");
        }
        if(step1.has("name_is_different_in_bill") && !step1.isNull("name_is_different_in_bill")){
            // Parsed from a string, so only "true" in any letter case turns the flag on; any other
            // text leaves it false.
            this.nameDiffersInBill = Boolean.parseBoolean(step1.getString("name_is_different_in_bill"));
        }
        if(step1.has("email") && !step1.isNull("email")){
            this.email = step1.getString("email");
        }
        if(step1.has("phone_number") && !step1.isNull("phone_number")){
            this.phone = step1.getString("phone_number");
        }
        if(step1.has("address") && !step1.isNull("address")){
            this.address = step1.getString("address");
        }
        if(step1.has("city") && !step1.isNull("city")){
            this.city = step1.getString("city");
        }
        if(step1.has("state") && !step1.isNull("state")){
            this.state = step1.getString("state");
        }
        if(step1.has("post_code") && !step1.isNull("post_code")){
            this.postCode = step1.getString("post_code");
        }
        if(step1.has("service_address") && !step1.isNull("service_address")){
            this.serviceAddress = step1.getString("service_address");
        }
        if(step1.has("service_city") && !step1.isNull("service_city")){
            this.serviceCity = step1.getString("service_city");
        }
        // The billing names are never read here and can only come from the setters.
        this.extraFields = parseExtraFields(formJson);
    }

    public static ArrayList<FormField> parseExtraFields(JSONObject formJson) {
        JSONArray jsonPoints = null;
        try {
            // A missing or non-array "step2" is printed and reported as null instead of an empty
            // list.
            jsonPoints = formJson.getJSONArray("step2");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        ArrayList<FormField> series = new ArrayList<>();
        for (int i = 0; i < jsonPoints.length(); i++) {
            try{
                JSONObject jsonPoint = jsonPoints.getJSONObject(i);
                FormField point = new FormField(jsonPoint);
                series.add(point);
            }catch (JSONException e){

            }
        }
        return series;
    }

    public Boolean getNameDiffersInBill() {
        return nameDiffersInBill;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject step1 = new JSONObject();
        putIfPresent(step1, "first_name", this.firstName);
        putIfPresent(step1, "last_name", this.lastName);
        // The flag is always written as the string "true" or "false", since toString never returns
        // null.
        putIfPresent(step1, "name_is_different_in_bill", this.getNameDiffersInBill().toString());
        putIfPresent(step1, "email", this.getEmail());
        putIfPresent(step1, "phone_number", this.phone);
        putIfPresent(step1, "address", this.address);
        putIfPresent(step1, "city", this.city);
        putIfPresent(step1, "state", this.state);
        putIfPresent(step1, "post_code", this.postCode);
        putIfPresent(step1, "service_address", this.serviceAddress);
        putIfPresent(step1, "service_city", this.serviceCity);
        // The billing names are written only while the flag is on, so names set with the flag off
        // are left out.
        if(this.getNameDiffersInBill()){
            putIfPresent(step1, "bill_first_name", this.billFirstName);
            putIfPresent(step1, "bill_last_name", this.billLastName);
        }
        if(this.extraFields!=null){
            for (FormField field :
                    this.extraFields) {
                // Unanswered questions are left out; an id equal to one of the keys above replaces
                // that value because it is put last.
                putIfPresent(step1, field.fieldId, field.answer);
            }
        }
        return step1;
    }

    private void putIfPresent(JSONObject step1, String key, String value) throws JSONException {
        // Null values are skipped so absent fields stay out of the JSON rather than being written
        // as null.
        if(value!=null){
            step1.put(key, value);
        }
    }

    public void setNameDiffersInBill(boolean nameDiffersInBill) {
        this.nameDiffersInBill = nameDiffersInBill;
    }

    public String getAddress() {
        return address;
    }

    public String getServiceAddress() {
        return serviceAddress;
    }

    public String getServiceCity() {
        return serviceCity;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setServiceAddress(String serviceAddress) {
        this.serviceAddress = serviceAddress;
    }

    public void setServiceCity(String serviceCity) {
        this.serviceCity = serviceCity;
    }

    public void setState(String state) {
        this.state = state;
    }
}
