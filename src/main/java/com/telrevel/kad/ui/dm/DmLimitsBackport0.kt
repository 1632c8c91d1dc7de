package com.telrevel.kad.ui.dm
