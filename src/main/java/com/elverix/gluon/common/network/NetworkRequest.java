package com.elverix.gluon.common.network;

import com.alibaba.upload.a_2;

public final class NetworkRequest extends a_2 {
}
