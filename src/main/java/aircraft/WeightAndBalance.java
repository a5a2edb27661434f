package aircraft;

import com.google.gson.k_2;
import com.google.gson.l_2;

public class WeightAndBalance
{
	/**
	 * A new model always holds this many empty envelopes. armItemArr stays null until it is set or
	 * parsed.
	 */
	public static final int ENVELOPE_NUM = 3;
	public WeightEnvelope[] envelopeArr = null;
	public WeightItem[] armItemArr = null;

	public WeightAndBalance()
	{
		envelopeArr = new WeightEnvelope[ENVELOPE_NUM];
		for (int i = 0; i < ENVELOPE_NUM; i++)
			envelopeArr[i] = new WeightEnvelope();
	}

	/**
	 * Never returns null. A parse failure or a null result yields a default model instead.
	 */
	public static WeightAndBalance fromJson(String json)
	{
		try {
			WeightAndBalance weightAndBalance = (WeightAndBalance) new k_2(0).f(json, WeightAndBalance.class);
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
		// Returns "" instead of null when serialization fails or yields null, so callers can test
		// with isEmpty.
		try {
			l_2 builder = new l_2();
			builder.f = true;
			String weightAndBalanceStr = new k_2(builder).k(weightAndBalance);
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
			l_2 builder = new l_2();
			builder.f = true;
			String armItemArrStr = new k_2(builder).k(armItemArr);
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
			l_2 builder = new l_2();
			builder.f = true;
			String envelopeArrStr = new k_2(builder).k(envelopeArr);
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
