/*
 * Holds one row of list data, whether a vehicle type, a parking record or a pass, in a single
 * class with public fields. Constructors fill only the fields for one kind of row and leave the
 * rest null, 0 or false. The getters return the fields unchanged, so callers can use either the
 * getters or the fields.
 */
package com.solnoro.solnoro;

public class ClassListItems {
    public String vehicleTypeID;
    public String VehicleType;
    public String vehicleNo;
    public String parkingId;
    public String barcode;
    public String inTime;
    public String outTime;
    private boolean isLoading = false;
    private boolean isNew = false;
    public  String ActivityName;
    public String amount;
    public String parkingTime;
    public  String isOptionalOut;
    /**
     * No constructor sets printCount, so it stays 0 unless assigned directly.
     */
    public int printCount;
    public String img;
    /**
     * Leaves every field at its default, for callers that set the public fields one by one.
     */
    public ClassListItems() {

    }
    public String name,mobile,passno,toDate,fromDate,renewDate;
    /**
     * Takes the type name before its ID, the reverse of the field order, so swapped arguments
     * still compile.
     */
    public ClassListItems(String VehicleType,String vehicleTypeID,String ActivityName){
        this.vehicleTypeID=vehicleTypeID;
        this.VehicleType=VehicleType;
        this.ActivityName=ActivityName;
    }

    /**
     * Fills the five core parking-record fields; the type, amount and pass fields stay null.
     */
    public ClassListItems(String vehicleNo, String parkingId, String barcode, String inTime, String outTime){
        this.vehicleNo=vehicleNo;
        this.parkingId=parkingId;
        this.barcode=barcode;
        this.inTime=inTime;
        this.outTime=outTime;
    }

    public ClassListItems(String vehicleNo, String parkingId, String barcode, String inTime, String outTime,String VehicleType){
        this.vehicleNo=vehicleNo;
        this.parkingId=parkingId;
        this.barcode=barcode;
        this.inTime=inTime;
        this.outTime=outTime;
        this.VehicleType=VehicleType;
    }

    /**
     * Adds type, amount, parking time and the optional-out flag, all kept as strings exactly as
     * given.
     */
    public ClassListItems(String vehicleNo, String parkingId, String barcode, String inTime, String outTime, String VehicleType, String amount,String parkingTime,String isOptionalOut){
        this.vehicleNo = vehicleNo;
        this.parkingId = parkingId;
        this.barcode = barcode;
        this.inTime = inTime;
        this.outTime = outTime;
        this.VehicleType = VehicleType;
        this.amount = amount;
        this.parkingTime = parkingTime;
        this.isOptionalOut = isOptionalOut;
    }

    /**
     * Argument order differs from field order: mobile is the fourth argument and name the fifth,
     * and the vehicleType argument fills the VehicleType field.
     */
    public ClassListItems(String passno, String fromDate,String parkingId, String mobile, String name, String renewDate,String toDate,String vehicleNo,String vehicleType,String img){
        this.passno = passno;
        this.fromDate = fromDate;
        this.parkingId = parkingId;
        this.name = name;
        this.renewDate = renewDate;
        this.toDate = toDate;
        this.mobile = mobile;
        this.vehicleNo = vehicleNo;
        this.VehicleType = vehicleType;
    }

    public String getvehicleNo() {
        return vehicleNo;
    }

    public String getparkingId() {
        return parkingId;
    }

    public String getbarcode() {
        return barcode;
    }

    public String getinTime() {
        return inTime;
    }

    public String getoutTime() {
        return outTime;
    }

    public String getvehicleTypeID(){
        return vehicleTypeID;
    }

    public String getVehicleType(){
        return VehicleType;
    }

    public String getActivityName(){
        return ActivityName;
    }

    public String getAmount(){
        return amount;
    }

    public String getParkingTime(){
        return parkingTime;
    }

    public String getIsOptionalOut(){
        return isOptionalOut;
    }

    public int getPrintCount(){
        return printCount;
    }

    /**
     * The pass getters return null unless the ten-argument constructor or a direct assignment set
     * them.
     */
    public String getName(){ return name; }

    public String getMobile(){ return mobile; }

    public String getPassno() { return passno; }

    public String getFromDate() { return fromDate; }

    public String getToDate() { return toDate; }

    public String getRenewDate(){ return renewDate; }

}
