/*
 * Rejects a request with code 9069 when ProvinceControlDao reports any control row for the account
 * and province, so a province stays open until such a row exists.
 */
package com.meltano.video.validate;

import com.meltano.video.exception.BussinessException;
import com.meltano.video.mapper.ProvinceControlDao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProvinceValidate {
    @Autowired
    private ProvinceControlDao provinceControlDao;

    public void provinceValidate(String cpid, String spid, String province) throws BussinessException {
        if (provinceControlDao.isProvinceControl(cpid, spid, province) > 0) {
            throw new BussinessException("9069", "该省份暂未开放，请稍后再试");
        }
    }

}
