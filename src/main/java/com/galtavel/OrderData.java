/*
 * Plain holder for one order: title, date text, numeric id, amount text and status code.
 */
package com.galtavel;

public class OrderData {
    public String title="";
    public String cDate="";
    public int orderId=0;
    public String amount="";
    int status=0;
    public OrderData(String t,String d,int id,String a, int s){
        title=t;cDate=d;orderId=id;amount=a;status=s;
    }
}
