// Stand-in for the base library's TaxPeriodEntity: a tax period's start and end dates.
package kd.sit.sitbp.common.entity;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class TaxPeriodEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private Date startDate;
    private Date endDate;

    public TaxPeriodEntity() {
    }

    /** Built from a sitbs_taxperiod row. */
    public TaxPeriodEntity(DynamicObject period) {
        this.startDate = period.getDate("startdate");
        this.endDate = period.getDate("enddate");
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
