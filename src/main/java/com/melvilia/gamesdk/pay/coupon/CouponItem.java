/*
 * Mutable holder for one coupon, filled field by field from the coupon list response in
 * CouponDialog and read by CouponAdapter for display.
 */
package com.melvilia.gamesdk.pay.coupon;

public class CouponItem {
  private String id;
  private String name;
  private double amount;
  private String balance; // 折扣金额
  private long startTime;
  /**
   * Treated as seconds: the adapter multiplies it by 1000 before formatting.
   */
  private long endTime;
  /**
   * Kept as text and parsed with MoneyUtils.parseDouble wherever it is compared; scaled by 100
   * when checked against the pay amount.
   */
  private String miniRecharge; // 充值大于等于xx元可用
  private int overlay; // 是否能叠加 1可叠加 其他不可叠加
  private int split;
  private int status;
  private int restTime;
  // 选中当前项
  private boolean selected;

  public String getId() {
    return id;
  }
  public void setId(String id) {
    this.id = id;
  }
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }
  public void setAmount(double amount) {
    this.amount = amount;
  }
  public String getBalance() {
    return balance;
  }
  public void setBalance(String balance) {
    this.balance = balance;
  }
  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }
  public long getEndTime() {
    return endTime;
  }
  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }
  public String getMiniRecharge() {
    return miniRecharge;
  }
  public void setMiniRecharge(String miniRecharge) {
    this.miniRecharge = miniRecharge;
  }
  public void setOverlay(int overlay) {
    this.overlay = overlay;
  }
  public void setSplit(int split) {
    this.split = split;
  }
  public void setStatus(int status) {
    this.status = status;
  }
  public void setRestTime(int restTime) {
    this.restTime = restTime;
  }
  public int getOverlay() {
    return overlay;
  }
  /**
   * Selection is UI state only: set from preselected ids on load, changed by item clicks, and read
   * when drawing and confirming.
   */
  public void setSelected(boolean selected) {
    this.selected = selected;
  }
  public boolean isSelected() {
    return selected;
  }
}
