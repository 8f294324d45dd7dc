package com.wellerix.migration.cma.commons.sources.labels;

import com.wellerix.migration.cma.commons.domain.label.Label;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;

import java.util.List;

/**
 * Looks up labels of one source, matched by id list or by name list.
 */
public interface LabelProvider {

    /**
     *
     * @param pk the source pk
     * @param idList the id list
     * @return a list of labels mapped to the idlist
     */
    List<Label> getLabelByIdList(SourcePK pk, List<Long> idList);

    /**
     *
     * @param pk the source pk
     * @param nameList the name list
     * @return a list of labels mapped to the name list
     */
    List<Label> getLabelByNameList(SourcePK pk, List<String> nameList);

}
