/*
 * Holds one configuration entry's rule terms and capability settings as parsed by SnmpConfig.
 * Terms are keyed by OID and check a value against their regular expressions. Capabilities are
 * keyed by name and supply the prefix, suffix, OID and scale factor used for readings.
 */
package belvarex;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class SnmpDeviceConfig {

	public class Capability {

		public Capability() {}

		public Capability(Boolean fullOid, String oid, String prefix,
				String suffix, String scale, String parser, Boolean fahrenheit) {
			this.oid = oid;
			this.prefix = prefix;
			this.suffix = suffix;
			this.scale = scale;
			this.fullOid = fullOid;
			this.setParser(parser);
			this.fahrenheit = fahrenheit;
		}

		public String getOid() {
			return oid;
		}
		public void setOid(String oid) {
			this.oid = oid;
		}
		public String getPrefix() {
			return prefix;
		}
		public void setPrefix(String prefix) {
			this.prefix = prefix;
		}
		public String getSuffix() {
			return suffix;
		}
		public void setSuffix(String suffix) {
			this.suffix = suffix;
		}
		public String getScale() {
			return scale;
		}
		public void setScale(String scale) {
			this.scale = scale;
		}
		public Boolean isFullOid() {
			return fullOid;
		}
		public void setFullOid(Boolean fullOid) {
			this.fullOid = fullOid;
		}
		public String getParser() {
			return parser;
		}
		public void setParser(String parser) {
			this.parser = parser;
		}

		public Boolean getFahrenheit() {
			return this.fahrenheit;
		}

		public void setFahrenheit(Boolean fahrenheit) {
			this.fahrenheit = fahrenheit;
		}

		/**
		 * An empty scale returns the value unchanged; otherwise value times scale is rounded half
		 * up, e.g. 7 with scale 2.5 gives 17.5 and then 18. A non-numeric scale throws from
		 * parseFloat to the caller. A non-finite product makes BigDecimal throw, so the truncating
		 * cast is used instead.
		 */
		public int scalizeValue (int value) {
			if(scale.isEmpty()) return value;
			Float scale = Float.parseFloat(this.scale);
			int ret = 0;
			try {
			BigDecimal result = new BigDecimal(value*scale.floatValue());
		    ret = result.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
			} catch(Exception e) {
				 return (int)(value*scale);
			}
			return ret;

		}

        /**
         * These defaults hold only for the no-argument constructor; the full constructor
         * overwrites every field, and an unset fahrenheit becomes null.
         */
        private String oid = "";
        private String prefix = "";
        private String suffix = "";
        private String scale = "";
        private Boolean fullOid = false;
        private String parser = "";
        private Boolean fahrenheit  = false;
	}

	public class Term {
		public boolean isFullOid() {
			return fullOid;
		}

		public void setFullOid(boolean fullOid) {
			this.fullOid = fullOid;
		}

		private List<String> regExpList;
		private Boolean fullOid = false;

		public Term (Boolean fullOid, List<String> regExplist) {
			this.regExpList = regExplist;
			this.fullOid = fullOid;
		}

		public void setRegExpList(List<String> regExpList) {
			this.regExpList = regExpList;
		}

		/**
		 * String.matches needs the whole value to match. Any one pattern is enough, and an empty
		 * list returns false.
		 */
		public boolean validateValue(String value) {
			for(String regExp : regExpList) {
					if(value.matches(regExp)) {
						return true;
					}
			}
			return false;
		}
	}

	private HashMap<String, Term> rule = new HashMap<String, Term>();
	private HashMap<String, Capability> capabilities = new HashMap<String, Capability>();


	public SnmpDeviceConfig() {

	}

	public void addRuleTerm(String oid, Boolean fullOid, List<String> regExpList) {
		Term term = new Term(fullOid,regExpList);
		rule.put(oid, term);
	}

	public void addCapability(String name, Boolean fullOid, String prefix, String suffix, String oid, String scale, String parser, Boolean fahrenheit) {
		Capability capability = new Capability(fullOid, oid, prefix, suffix, scale, parser, fahrenheit);
		capabilities.put(name,capability);
	}

	public Term getTermByOid(String oid) {
		if(oid == null) return null;
		return rule.get(oid);
	}

	/**
	 * Keys come from a HashMap, so the OIDs are in no set order.
	 */
	public String[] getTermOidSet() {
		return rule.keySet().toArray(new String[0]);
	}

	/**
	 * The OID must be a key of rule; an unknown one yields a null term and a NullPointerException.
	 */
	public boolean validateByRule(String oid, String value) {
		Term term = rule.get(oid);
		return term.validateValue(value);
	}

	/**
	 * The name must have a configured capability, or the lookup yields null and a
	 * NullPointerException.
	 */
	public int scalizeValue(String name, int value) {
		Capability capability = capabilities.get(name);
		return capability.scalizeValue(value);
	}

	public Capability getCapabilityContentByName(String name) {
		return capabilities.get(name);
	}

	public void cleanall() {
		rule = new HashMap<String, Term>();
		capabilities = new HashMap<String, Capability>();
	}
}
