/*
 * Holds one transaction's values, fixed at construction except typeTag and feeDisplayType. Those
 * two are set afterwards through setters and stay null until then. RecentActivityAdapter reads
 * category, target, date, status, currency and amountSar.
 */
package com.ralvovo.topup.ui.mywallet.model;

/**
 * One history row as HistoryFragment maps it. type is "debit" or "credit"; amountBdt is the BDT
 * conversion shown in the detail sheet.
 */
public class RecentTransaction {
    private final String type;
    private final String category;
    private final String targetInfo;
    private final String dateTime;
    private final String status;
    private final double amountSar;
    private final double amountBdt;
    private final double commissionFee;
    private final String providerName;
    private final String txnReferenceId;
    private final String currency;
    private String typeTag;
    private String feeDisplayType;

    /**
     * Takes eleven values in a fixed order. amountSar, amountBdt and commissionFee are adjacent
     * doubles, so swapping two of them still compiles.
     */
    public RecentTransaction(String type, String category, String targetInfo, String dateTime, String status,
            double amountSar, double amountBdt, double commissionFee, String providerName, String txnReferenceId,
            String currency) {
        this.type = type;
        this.category = category;
        this.targetInfo = targetInfo;
        this.dateTime = dateTime;
        this.status = status;
        this.amountSar = amountSar;
        this.amountBdt = amountBdt;
        this.commissionFee = commissionFee;
        this.providerName = providerName;
        this.txnReferenceId = txnReferenceId;
        this.currency = currency;
    }

    public String getType() {
        return type;
    }

    public String getCategory() {
        return category;
    }

    public String getTargetInfo() {
        return targetInfo;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getStatus() {
        return status;
    }

    public double getAmountSar() {
        return amountSar;
    }

    /**
     * This getter returns amountBdt, so the BDT value is read under this name rather than one
     * matching the field.
     */
    public double getConversionBdt() {
        return amountBdt;
    }

    public double getCommissionFee() {
        return commissionFee;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getTxnReferenceId() {
        return txnReferenceId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getTypeTag() {
        return typeTag;
    }

    /**
     * Mutable after construction, so every holder of the same instance sees the new tag.
     */
    public void setTypeTag(String typeTag) {
        this.typeTag = typeTag;
    }

    public String getFeeDisplayType() {
        return feeDisplayType;
    }

    public void setFeeDisplayType(String feeDisplayType) {
        this.feeDisplayType = feeDisplayType;
    }
}
