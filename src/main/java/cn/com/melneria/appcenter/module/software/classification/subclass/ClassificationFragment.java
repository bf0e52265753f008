/*
 * Inflates the fragment_classification layout and loads no data. Its only other job is to create a
 * ClassificationPresenter on first request and attach this fragment to it as the view.
 */
package cn.com.melneria.appcenter.module.software.classification.subclass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.base.BaseFragment;

public class ClassificationFragment extends BaseFragment<ClassificationPresenter> implements ClassificationContract.View {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout params are not taken from
        // container.
        root = (ViewGroup) inflater.inflate(R.layout.fragment_classification,null);
        return root;
    }

    @Override
    public ClassificationPresenter getPresenter() {
        // The presenter is created and attached once; later calls return the same instance.
        if (presenter == null) {
            presenter = new ClassificationPresenter();
            presenter.attachView(this);
        }
        return presenter;
    }
}
