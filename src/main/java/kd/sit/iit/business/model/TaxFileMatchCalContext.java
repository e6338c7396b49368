/*
 * Holds the state of one tax-file matching request: the scene flag, the match properties, tax file
 * ids per country and the tax period per country. TaxFileMatchCalParamConfig fills sense, props
 * and regionSingle. TaxFileMatchCalSalaryParamAdapter fills the id map, and TaxFileMatchCalHandler
 * builds the period map from that id map's countries.
 */
package kd.sit.iit.business.model;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.sit.sitbp.common.entity.TaxPeriodEntity;
import kd.sit.sitbp.common.model.ApiParam;

public class TaxFileMatchCalContext extends ApiParam<Map<Object, Object>> {
    private static final long serialVersionUID = 1026800137426865030L;
    private boolean regionSingle;
    private String sense;
    private Map<Long, TaxPeriodEntity> taxPeriodMap;
    private Set<String> props;
    /**
     * Marked transient, so the id map is not carried through Java serialization of the context.
     */
    private transient Map<Long, List<Long>> taxFileIdsMap;

    /**
     * Only the exact value "1" marks the calculation scene; null or any other value gives false.
     */
    public boolean isCalSense() {
        return "1".equals(sense);
    }

    public TaxPeriodEntity taxPeriodEntityOf(Long country) {
        return taxPeriodMap == null ? null : taxPeriodMap.get(country);
    }

    public List<Long> taxFileIdsOf(Long country) {
        return taxFileIdsMap == null ? null : taxFileIdsMap.get(country);
    }

    public boolean isRegionSingle() {
        return regionSingle;
    }

    public void setRegionSingle(boolean regionSingle) {
        this.regionSingle = regionSingle;
    }

    public String getSense() {
        return sense;
    }

    public void setSense(String sense) {
        this.sense = sense;
    }

    public Map<Long, TaxPeriodEntity> getTaxPeriodMap() {
        return taxPeriodMap;
    }

    public void setTaxPeriodMap(Map<Long, TaxPeriodEntity> taxPeriodMap) {
        this.taxPeriodMap = taxPeriodMap;
    }

    public Set<String> getProps() {
        return props;
    }

    /**
     * A Set is kept as given, without copying, so later changes to the caller's set show here. Any
     * other collection is copied into a new HashSet, which drops duplicates.
     */
    public void setProps(Collection<String> props) {
        if (props instanceof Set) {
            this.props = (Set<String>) props;
        } else {
            this.props = Sets.newHashSet(props);
        }
    }

    public Map<Long, List<Long>> taxFileIdsMap() {
        return taxFileIdsMap;
    }

    public void taxFileIdsMap(Map<Long, List<Long>> taxFileIdsMap) {
        this.taxFileIdsMap = taxFileIdsMap;
    }

    /**
     * Looks up by getCountry(), which the salary adapter sets only for single-region requests.
     * Returns null when the map is unset or has no entry for that country.
     */
    public List<Long> taxFileIdsWhenRegionSingle() {
        return taxFileIdsMap == null ? null : taxFileIdsMap.get(getCountry());
    }

    public TaxPeriodEntity taxPeriodEntityWhenRegionSingle() {
        return taxPeriodMap == null ? null : taxPeriodMap.get(getCountry());
    }

}
