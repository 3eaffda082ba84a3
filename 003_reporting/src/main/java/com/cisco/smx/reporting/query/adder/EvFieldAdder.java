package com.cisco.smx.reporting.query.adder;

import java.util.HashMap;

/**
 * An adder for fields.
 *
 */
public class EvFieldAdder {

		/**
		 * <p>The type of adder to be used</p>
		 */
		public enum AdderType {count, numeric};

		/**
		 * <p>The type of adder</p>
		 */
		private AdderType _adderType;

		/**
		 * <p>A cache of adders by type</p>
		 */
		protected static HashMap<AdderType, EvFieldAdder> _adders =
			new HashMap<AdderType, EvFieldAdder>();

		/**
		 * <p>Constructs an adder for the given type</p>
		 */
		public EvFieldAdder(AdderType adderType) {
			_adderType = adderType;
		}

		/**
		 * <p>Returns the adder type</p>
		 */
		public AdderType getAdderType() {
			return _adderType;
		}

		/**
		 * <p>Returns an instance of the adder for the given adder type</p>
		 */
		public static EvFieldAdder getAdderForType(AdderType adderType) {
			EvFieldAdder adder = _adders.get(adderType);
			if (adder == null) {
				adder = new EvFieldAdder(adderType);
				_adders.put(adderType, adder);
			}

			return adder;

		}

		/**
		 * <p>Returns an instance of an adder for the given string</p>
		 */
		public static EvFieldAdder getAdderFromString(String adderNameStr) {
			if (null == adderNameStr)
				return null;

			if (adderNameStr.equals(AdderType.count.name()))
				return getAdderForType(AdderType.count);

			if (adderNameStr.equals(AdderType.numeric.name()))
				return getAdderForType(AdderType.numeric);

			return null;
		}

		/**
		 * <p>Adds the fields according to the adder type</p>
		 */
		public long addFields(long origValue, long addedValue) {
			switch (_adderType) {

			// Counts occurrences: 5 plus anything gives 6.
			case count:
				return (origValue + 1);

			case numeric:
				return (origValue + addedValue);

			default:
				return 0;

			}
		}

}
