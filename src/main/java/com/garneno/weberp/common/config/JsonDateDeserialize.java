/*
 * Jackson deserializer that turns date text from requests into java.util.Date. Signed all-digit
 * text is read as epoch milliseconds. Other text has trailing fractional seconds stripped and is
 * tried against the fixed pattern list. Any failure there falls back to hutool's DateUtil.parse,
 * whose DateException propagates to the caller.
 */
package com.garneno.weberp.common.config;

import cn.hutool.core.date.DateException;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

/**
 * 功能描述: 把页面传递的 String日期数据转为java.util.date
 */
public class JsonDateDeserialize  extends JsonDeserializer<Date> {

    /**
     * Tried in order by DateUtils.parseDate; the first pattern that parses the string wins.
     */
    private static final String[] patterns = new String[]{
            "yyyy-MM-dd",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss+08:00",
            "yyyy-MM-dd'T'HH:mm:ss.SSS+08:00",
            "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS+08:00",
            "yyyy-MM-dd'T'HH:mm:ss.SSS+0800",
            "yyyy-MM-dd HH:mm",
            "yyyy/MM/dd",
            "yyyy/MM/dd HH:m:ss",
            "yyyy/MM/dd'T'HH:mm:ss",
            "yyyy/MM/dd'T'HH:mm:ss+08:00",
            "yyyy/MM/dd'T'HH:mm:ss.SSS+08:00",
            "yyyy/MM/dd'T'HH:mm:ss.SSSSSSS+08:00",
            "yyyy/MM/dd'T'HH:mm:ss.SSS+0800",
            "yyyy/MM/dd HH:mm"
    };

    @Override
    public Date deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        String dateAsString = jp.getText();
        // For example "1600000000000" becomes new Date(1600000000000L). Digit strings beyond long
        // range throw NumberFormatException here, outside the try.
        if(dateAsString!=null && isTimestamp(dateAsString)){
            Long time=Long.valueOf(dateAsString);
            return new Date(time);
        }
        try {
            Date date = formatStringToDate(dateAsString);
            return date;
        } catch (Exception ex) {
            // fall back to hutool's lenient parser
            try {
                DateTime dt = DateUtil.parse(dateAsString);
                return dt;
            } catch (DateException dateEx) {
                throw dateEx;
            }
        }
    }


    private static boolean isTimestamp(String str){
        return isNumeric(str);
    }

    private Date formatStringToDate(String value){
        Date parseDate=null;
        // strip fractional seconds (and an optional +08:00 suffix) before matching patterns
        String regStr = "\\.\\d{3,}(\\+08:00)?$";
        Pattern p = Pattern.compile(regStr);
        Matcher matcher = p.matcher(value);
        if(matcher.find()){
            value=value.replaceFirst(regStr, "");
        }
        // Blank input, or input left empty by the strip such as ".123", yields a null Date.
        if(StringUtils.isBlank(value)){
            return parseDate;
        }
        try {
            parseDate=DateUtils.parseDate(value, patterns);
            return parseDate;
        }catch (ParseException e){
            throw new IllegalArgumentException(e.getCause());
        }
    }

    private static boolean isNumeric(String str){
        // An optional leading sign followed by at least one digit, nothing else.
        return str.matches("^[-\\+]?[\\d]+$");
    }

}
