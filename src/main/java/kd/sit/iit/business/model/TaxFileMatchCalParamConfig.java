/*
 * Describes and checks the input of a tax-file matching request. The private constructor registers
 * six parameters: srcType, country, date, sense, props and data. Date, sense, props and data are
 * required, and all but data are persisted. standardValidate then moves sense and props into typed
 * context fields and reshapes data into a map from country to ids, deciding whether the request
 * covers a single region.
 */
package kd.sit.iit.business.model;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.sit.sitbp.common.model.BaseMapRootConfig;
import kd.sit.sitbp.common.model.ParamConfig;
import kd.sit.sitbp.common.util.datatype.BaseDataConverter;

public class TaxFileMatchCalParamConfig extends BaseMapRootConfig<TaxFileMatchCalContext> {
    private static final TaxFileMatchCalParamConfig INSTANCE = new TaxFileMatchCalParamConfig();

    public static TaxFileMatchCalParamConfig getInstance() {
        return INSTANCE;
    }

    private static final long serialVersionUID = 2784661819970587965L;

    private TaxFileMatchCalParamConfig() {
        super(false);
        List<ParamConfig<?>> paramConfigs = computeChildrenIfAbsent(16);
        //原始数据来源
        {
            ParamConfig<?> srcType = new ParamConfig<>();
            paramConfigs.add(srcType);
            srcType.setName("srcType");
            srcType.setPersist(true);
        }
        //国家/地区
        {
            ParamConfig<?> country = new ParamConfig<>();
            paramConfigs.add(country);
            country.setName("country");
            country.setPersist(true);
        }
        //日期
        {
            ParamConfig<?> payDate = new ParamConfig<>();
            paramConfigs.add(payDate);
            payDate.setName("date");
            payDate.setRequired(true);
            payDate.setPersist(true);
        }
        //场景，1为计算场景
        {
            ParamConfig<?> sense = new ParamConfig<>();
            paramConfigs.add(sense);
            sense.setName("sense");
            sense.setRequired(true);
            sense.setPersist(true);
        }
        //匹配维度
        {
            ParamConfig<?> props = new ParamConfig<>();
            paramConfigs.add(props);
            props.setName("props");
            props.setRequired(true);
            props.setPersist(true);
        }
        //参与匹配的数据
        {
            // The only entry not marked persistent.
            ParamConfig<?> data = new ParamConfig<>();
            paramConfigs.add(data);
            data.setName("data");
            data.setRequired(true);
        }
    }

    @Override
    protected void standardValidate(TaxFileMatchCalContext taxFileMatchCalContext) {
        // The parent checks run before sense and props are taken out below.
        super.standardValidate(taxFileMatchCalContext);
        taxFileMatchCalContext.setSense(BaseDataConverter.toString(taxFileMatchCalContext.removeFixParam("sense")));
        Object props = taxFileMatchCalContext.removeFixParam("props");
        // props may be a collection or an array; any other type fails the request.
        if (!(props instanceof Collection) && !props.getClass().isArray()) {
            taxFileMatchCalContext.requestFail(ResManager.loadKDString("参数props格式不正确", "TaxFileMatchCalParamConfig_0", "sit-iit-business"));
        } else {
            // A Set is passed through and another collection is copied into a HashSet. An array is
            // expected to be a String[].
            if (props instanceof Set) {
                taxFileMatchCalContext.setProps((Set<String>) props);
            } else if (props instanceof Collection) {
                taxFileMatchCalContext.setProps(Sets.newHashSet((Collection<String>) props));
            } else {
                taxFileMatchCalContext.setProps(Sets.newHashSet((String[]) props));
            }
        }
        // data is only read here; TaxFileMatchCalSalaryParamAdapter removes it later.
        Object data = taxFileMatchCalContext.getTempParam("data");
        if (data instanceof Map) {
            Map<?, ?> dataTemp = (Map<?, ?>) data;
            // A map with exactly one entry is a single region, and its key becomes the country
            // fixed param. For example, {7: [101, 102]} sets country 7.
            if (dataTemp.size() == 1) {
                taxFileMatchCalContext.setRegionSingle(true);
                Map.Entry<?, ?> next = dataTemp.entrySet().iterator().next();
                Object value = next.getValue();
                if (!(value instanceof Collection) && !value.getClass().isArray()) {
                    taxFileMatchCalContext.requestFail(ResManager.loadKDString("参数data格式不正确", "TaxFileMatchCalParamConfig_1", "sit-iit-business"));
                } else {
                    taxFileMatchCalContext.addFixParam("country", next.getKey());
                }
            } else {
                // An empty map or one with two or more entries is multi-region. Any country param
                // given is dropped, leaving the map keys as the only countries.
                taxFileMatchCalContext.setRegionSingle(false);
                taxFileMatchCalContext.removeFixParam("country");
            }
        } else if (!(data instanceof Collection) && !data.getClass().isArray()) {
            taxFileMatchCalContext.requestFail(ResManager.loadKDString("参数data格式不正确", "TaxFileMatchCalParamConfig_1", "sit-iit-business"));
        } else {
            // A bare collection or array needs the country param. For example, data [101, 102]
            // with country 7 is rewritten to {7: [101, 102]}, the same shape as the single-entry
            // map case.
            Object country = taxFileMatchCalContext.getFixParam("country");
            if (country == null) {
                taxFileMatchCalContext.requestFail(ResManager.loadKDString("必须指定国家/地区", "TaxFileMatchCalParamConfig_2", "sit-iit-business"));
            } else {
                taxFileMatchCalContext.setRegionSingle(true);
                Map<Object, Object> dataTemp = Maps.newHashMapWithExpectedSize(1);
                dataTemp.put(country, data);
                taxFileMatchCalContext.addTempParam("data", dataTemp);
            }
        }

    }
}
