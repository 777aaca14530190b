true*com.example.starracer*com.example.blockpuzzle
