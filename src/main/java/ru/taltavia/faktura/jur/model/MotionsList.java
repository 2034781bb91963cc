/*
 * Holds a page of account operations together with their turnover totals, and can pass the list
 * through AdapterListUtils for an adapter. Parceling writes the motions first and then the totals,
 * both as typed lists rebuilt by their creators.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.ui.adapter.AdapterListUtils;

public class MotionsList implements Parcelable {

  private List<Motion> motions;
  private ArrayList<TurnoverTotal> turnoverTotals;


  /**
   * Keeps the given list references as they are; later changes by the caller show up here.
   */
  public MotionsList(List<Motion> motions, ArrayList<TurnoverTotal> turnoverTotals) {
    this.motions = motions;
    this.turnoverTotals = turnoverTotals;
  }

  public List<Motion> getMotions() {
    return motions;
  }

  public ArrayList<TurnoverTotal> getTurnoverTotals() {
    return turnoverTotals;
  }

  public MotionsList(Parcel in) {
    // createTypedArrayList always yields an ArrayList or null, so the List type given at
    // construction is lost after a Parcel round trip.
    motions = in.createTypedArrayList(Motion.CREATOR);
    turnoverTotals = in.createTypedArrayList(TurnoverTotal.CREATOR);
  }

  @Override
  public void writeToParcel(Parcel dest, int i) {
    dest.writeTypedList(motions);
    dest.writeTypedList(turnoverTotals);
  }

  public static final Parcelable.Creator<MotionsList> CREATOR =
      new Parcelable.Creator<MotionsList>() {
        @Override
        public MotionsList createFromParcel(Parcel in) {
          return new MotionsList(in);
        }

        @Override
        public MotionsList[] newArray(int size) {
          return new MotionsList[size];
        }
      };

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Replaces motions with the list that AdapterListUtils.addAll returns for the current list and
   * the given motion, so the field then refers to that returned list.
   */
  public void optimizeForAdapter(Motion motion) {
    motions = AdapterListUtils.addAll(null, motions, motion);
  }
}
