/*
 * Holds weight-and-balance data, made of three envelopes plus arm items, and converts it and its
 * arrays to and from JSON with Gson, returning defaults instead of throwing on failure.
 */
package aircraft;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class WeightAndBalance
{
	public static final int ENVELOPE_NUM = 3;
	public WeightEnvelope[] envelopeArr = null;
	public WeightItem[] armItemArr = null;

	/**
	 * Gson calls this no-arg constructor, so JSON that omits envelopeArr still yields three empty
	 * envelopes, while armItemArr stays null.
	 */
	public WeightAndBalance()
	{
		envelopeArr = new WeightEnvelope[ENVELOPE_NUM];
		for (int i = 0; i < ENVELOPE_NUM; i++)
			envelopeArr[i] = new WeightEnvelope();
	}

	public static WeightAndBalance fromJson(String json)
	{
		try {
			WeightAndBalance weightAndBalance = (WeightAndBalance) new Gson().fromJson(json, WeightAndBalance.class);
			// Gson returns null for empty input; like a parse error, that falls back to a fresh
			// model.
			if (weightAndBalance != null)
				return weightAndBalance;
		}
		catch (Exception e) {
			// Invalid JSON falls back to an empty model.
		}
		return new WeightAndBalance();
	}

	public static String toJson(WeightAndBalance weightAndBalance)
	{
		try {
			GsonBuilder builder = new GsonBuilder();
			// Without this, a NaN or infinite value would make Gson throw, and the method would
			// return an empty string.
			builder.serializeSpecialFloatingPointValues();
			String weightAndBalanceStr = builder.create().toJson(weightAndBalance);
			if (weightAndBalanceStr == null)
				return "";

			return weightAndBalanceStr;
		}
		catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String armItemsToJson(WeightItem[] armItemArr)
	{
		try {
			GsonBuilder builder = new GsonBuilder();
			builder.serializeSpecialFloatingPointValues();
			String armItemArrStr = builder.create().toJson(armItemArr);
			if (armItemArrStr == null)
				return "";

			return armItemArrStr;
		}
		catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String envelopesToJson(WeightEnvelope[] envelopeArr)
	{
		try {
			GsonBuilder builder = new GsonBuilder();
			builder.serializeSpecialFloatingPointValues();
			String envelopeArrStr = builder.create().toJson(envelopeArr);
			if (envelopeArrStr == null)
				return "";

			return envelopeArrStr;
		}
		catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
